// Stand-in for WorkManager's database (a Room database the work library opens).
package androidx.work.impl

abstract class WorkDatabase
