// Stand-in for the futures library's completer of a future and what a completer attaches to.
package concurrent

class Completer

interface Resolver {
    fun attachCompleter(completer: Completer): Any
}
