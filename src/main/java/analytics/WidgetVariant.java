/*
 * Widget variant constants; getName turns SMALL_DARK into TRE_WIDGET_SMALL_DARK.
 */
package analytics;

public enum WidgetVariant {

    BIG_LIGHT,
    BIG_DARK,
    MEDIUM_LIGHT,
    MEDIUM_DARK,
    SMALL_LIGHT,
    SMALL_DARK;

    public final String getName() {
        return "TRE_WIDGET_" + name();
    }

}
