// Stand-in for a minified plugin reply, handed in by the plugin's caller: it is invoked with the call's Result.
package ja

interface i : (Result<Any?>) -> Unit
