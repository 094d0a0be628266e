// Stand-in for the crash-report SDK's settings names: a settings transform is a settings parser
// and builds the same settings model.
package settings

typealias Settings = SessionSettings

typealias SettingsJsonTransform = SettingsParser
