/*
 * Lists analytics screen constants, each turned into a prefixed string by getName.
 */
package analytics;

public enum ScreenName {

    DATA_NOTICE,
    DATA_NOTICE_DENIED,
    PERMISSIONS,
    SURVEY,
    USAGE_PERMISSION,
    CONSUMPTION,
    CONSUMPTION_CALCULATOR,
    CONSUMPTION_HISTORY,
    PROFILE_SETTINGS,
    ABOUT_US,
    QUESTIONS,
    RATING,
    WEBVIEW,
    EXCLUDED_APPS,
    CONFIGURATOR_PLAN,
    DEVICE_INFO,
    WIDGETS_HELP;

    /**
     * Uses name() rather than ordinal, so ABOUT_US yields TRE_SCREEN_ABOUT_US whatever the
     * declaration order.
     */
    public final String getName() {
        return "TRE_SCREEN_" + name();
    }

}
