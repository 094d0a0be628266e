// Stand-in for the component registry's wrappers of a dependency and of an inner component.
package components

import deps.ComponentDependency

interface InnerComponent

class DependencyHolder(val dependency: ComponentDependency)

class WrappedComponent(val inner: InnerComponent)
