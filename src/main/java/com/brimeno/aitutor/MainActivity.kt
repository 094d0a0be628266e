package com.brimeno.aitutor

import io.flutter.embedding.android.FlutterActivity

// The Flutter app's activity; a widget tap opens it with the exampleapp://widget deep link.
class MainActivity : FlutterActivity()
