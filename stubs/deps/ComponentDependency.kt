// Stand-in for the component registry's dependency of one component on another.
package deps

class ComponentDependency(val type: Class<*>)
