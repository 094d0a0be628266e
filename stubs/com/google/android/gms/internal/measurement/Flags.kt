// Stand-in for the measurement SDK's flags: each reads its value stored in shared.Registry under
// its name, else its default; holders hand out the flag sources and configs.
package com.google.android.gms.internal.measurement

import shared.Registry
import java.util.function.Supplier

/**
 * Each flag returns the value stored under its name in Registry.entries, or its default when that
 * entry is absent or null. The factories ignore the id they are given, and each holder creates its
 * source once, on first use.
 */
class Flag(private val name: String, private val default: Any) {
    fun get(): Any? = Registry.entries[name] ?: default
}

class FlagFactory {
    fun longFlag(default: Long, name: String, id: Int) = Flag(name, default)

    fun stringFlag(id: Int, name: String, default: String) = Flag(name, default)
}

class SourceHolder(create: () -> Any) {
    val supplier: Lazy<Any> = lazy(create)
}

class BooleanFlagOneSource
class BooleanFlagTwoSource
class BooleanFlagThreeSource
class BooleanFlagFourSource
class BooleanFlagFiveSource
class StringFlagOneSource

object BooleanFlagOneHolder { val instance = SourceHolder { BooleanFlagOneSource() } }
object BooleanFlagTwoHolder { val instance = SourceHolder { BooleanFlagTwoSource() } }
object BooleanFlagThreeHolder { val instance = SourceHolder { BooleanFlagThreeSource() } }
object BooleanFlagFourHolder { val instance = SourceHolder { BooleanFlagFourSource() } }
object BooleanFlagFiveHolder { val instance = SourceHolder { BooleanFlagFiveSource() } }
object StringFlagOneHolder { val instance = SourceHolder { StringFlagOneSource() } }

object BooleanFlagOneFlags { val flag = Flag("measurement.boolean_flag_one", false) }
object BooleanFlagTwoFlags { val flag = Flag("measurement.boolean_flag_two", false) }
object BooleanFlagThreeFlags { val flag = Flag("measurement.boolean_flag_three", false) }
object BooleanFlagFourFlags { val flag = Flag("measurement.boolean_flag_four", false) }
object BooleanFlagFiveFlags { val flag = Flag("measurement.boolean_flag_five", false) }
object StringFlagOneFlags { val flag = Flag("measurement.string_flag_one", "") }

object ConfigFlags { val factory = FlagFactory() }
object TestFlags { val factory = FlagFactory() }
object ConfigFlagsHolder { val instance = Supplier { ConfigFlags } }
object TestFlagsHolder { val instance = Supplier { TestFlags } }
