/*
 * Event type constants; getName prefixes each name, so OPEN becomes TRE_TYPE_OPEN.
 */
package analytics;

public enum EventType {

    CUSTOM_EVENT,
    ENGAGEMENT,
    OPEN,
    PERMISSION,
    SCREEN,
    SETTING,
    WIDGET;

    public final String getName() {
        return "TRE_TYPE_" + name();
    }

}
