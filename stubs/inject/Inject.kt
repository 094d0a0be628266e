// Stand-in for the dependency injector's providers and factories.
package inject

interface Provider {
    fun get(): Any
}

interface Factory : Provider

class InstanceFactory(val instance: Any) : Factory {
    override fun get() = instance
}
