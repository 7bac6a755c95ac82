/*
 * Lists feature categories, each carrying a snake_case key string; keyName is declared var, so a
 * category's key can be reassigned at runtime.
 */
package app.helpers

enum class FeatureCategory(var keyName: String) {
    CYCLE_LIMIT_ALERT("alert_cycle_limit"),
    DATA_PLAN_LIMIT_ALERT("alert_data_plan_limit"),
    CUSTOM_ALERT("alert_custom"),
    PERSISTENT_NOTIFICATION("persistent_notification"),
    WIDGET("widget"),
    CONFIGURATOR_PLAN("configure_plan"),
    DEVICE_INFO("device_info"),
    DEVICE_ID("device_id"),
    TESTING_CATEGORY("testing_category"),
    EXCLUDED_APPS("excluded_apps"),
    SURVEY("survey"),
    BATTERY("battery")
}
