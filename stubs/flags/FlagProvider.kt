// Stand-in for the measurement SDK's reader of one flag value.
package flags

interface FlagProvider {
    fun getFlagValue(): Any?
}
