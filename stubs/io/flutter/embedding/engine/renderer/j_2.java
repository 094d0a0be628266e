// Stand-in for a minified Flutter engine renderer.
package io.flutter.embedding.engine.renderer;

public class j_2 {
}
