// Stand-in for the Play services client's API object (minified name).
package com.google.android.gms.common.api

class i
