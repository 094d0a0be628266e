// Stand-in for the crash-report SDK's source of settings handed to a settings parser.
package config

interface SettingsSource
