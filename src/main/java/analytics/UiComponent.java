package analytics;

public enum UiComponent {

    ALERT_DIALOG,
    ALERT_MESSAGE,
    BOTTOM_TAB,
    PLAN,
    PROFILE,
    RECHARGE_BUTTON,
    SCREEN_ICON_BUTTON,
    SMALL_ROUND,
    UNCOMPLETE_PLAN;

    /**
     * Built from the constant name, e.g. PROFILE gives TRE_UI_PROFILE.
     */
    public final String getName() {
        return "TRE_UI_" + name();
    }

}
