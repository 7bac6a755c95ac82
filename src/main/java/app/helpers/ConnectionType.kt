package app.helpers

/**
 * The ordinal is stored in the "consumption.data.type" preference, whose default 1 is MOBILE.
 */
enum class ConnectionType {
    WIFI,
    MOBILE
}
