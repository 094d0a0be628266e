// Stand-in for the futures library's callback and the chain a completer is attached to.
package futures

import concurrent.Completer

interface FutureCallback {
    fun onSuccess(o: Any?)

    fun onFailure(throwable: Throwable)
}

class FutureChain {
    var completer: Completer? = null
}
