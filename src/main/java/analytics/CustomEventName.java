/*
 * Lists custom analytics event constants, each turned into a prefixed string identifier by
 * getName.
 */
package analytics;

public enum CustomEventName {

    BACKWARD_HISTORY_PERIOD,
    CONFIRM_SURVEY,
    EXCLUDE_APP,
    FORWARD_HISTORY_PERIOD,
    LAUNCH_SDK,
    MANAGE_BATTERY_ALERT,
    OPEN_MENU,
    RESET_SURVEY,
    REPORT_USER_DATA,
    REPORT_DATA_PLAN,
    REPORT_WIFI_NETWORKS,
    SEARCH_DATE_RANGE,
    SELECT_HISTORY_PERIOD,
    SELECT_MOBILE,
    SELECT_WIFI,
    SHOW_PERMISSIONS_ALERT,
    SKIP_SURVEY;

    /**
     * Builds the identifier from the constant's declared name, so SKIP_SURVEY yields
     * TRE_CUSTOM_EVENT_SKIP_SURVEY; renaming a constant changes its identifier.
     */
    public final String getName() {
        return "TRE_CUSTOM_EVENT_" + name();
    }

}
