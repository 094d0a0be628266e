package timeutil

import com.google.protobuf.Timestamp

object TimeValues {
    // Nanos outside 0..999,999,999 are carried into whole seconds, so -100 nanos becomes
    // 999,999,900 nanos of the second before.
    @JvmStatic
    fun of(nanos: Int, seconds: Long): Timestamp = Timestamp.newBuilder()
        .setNanos(Math.floorMod(nanos, 1_000_000_000))
        .setSeconds(Math.addExact(seconds, Math.floorDiv(nanos, 1_000_000_000).toLong()))
        .build()
}
