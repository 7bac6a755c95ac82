package app.helpers

/**
 * The history tab's periods; the ordinal is the position in the period spinner.
 */
enum class Period {
    TODAY,
    WEEKLY,
    MONTHLY,
    CURRENT_CYCLE
}
