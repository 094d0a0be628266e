// Stand-in for a library's function from one value to another.
package functions

interface Transformer {
    fun apply(param: Any?): Any?
}
