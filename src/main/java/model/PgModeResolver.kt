/*
 * A pure mapping with no state; any other version, e.g. resolve(3), throws
 * IllegalArgumentException.
 */
package model

/**
 * Maps a flow version (1 for "V1", 2 for "V2") to the view model B2bPgActivity creates:
 * 0 for B2bPgViewModel, 1 for B2bPgPaymentViewModel.
 */
object PgModeResolver {
    @JvmStatic
    fun resolve(flowVersion: Int): Int = when (flowVersion) {
        1 -> 0
        2 -> 1
        else -> throw IllegalArgumentException("Unknown flow version $flowVersion")
    }
}
