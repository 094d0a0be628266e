// Stand-in for the Play services client's API options.
package options

class ApiOptions
