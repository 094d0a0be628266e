package app.core

import features.GroupableFeature

// A camera session's required features and its use cases.
class SessionConfig(val features: Set<GroupableFeature>, val useCases: List<UseCase>)
