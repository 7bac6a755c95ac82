package analytics;

public enum AnalyticsParam {

    ENABLED,
    FROM,
    PACKAGE,
    PERIOD,
    SOURCE,
    TITLE,
    UNTIL,
    URL;

    /**
     * Built from the constant name, e.g. SOURCE gives TRE_PARAM_SOURCE.
     */
    public final String getName() {
        return "TRE_PARAM_" + name();
    }

}
