// Stand-in for the plugin's renderer holder and the listener that sets and clears it.
package rendering

import io.flutter.embedding.engine.renderer.j_2

class RendererHolder {
    var renderer: j_2? = null
}

interface RendererListener {
    fun setRenderer(renderer: j_2?)

    fun clearRenderer()
}
