/*
 * Maps plan, billing and operator settings onto keys in the shared data file through typed
 * delegates, so each read or write goes straight to storage, and a read returns the default given
 * here when the key is absent.
 */
package app.settings

object PlanPreferences : PreferenceStore() {

    /**
     * This key lacks the prefix the other keys share; reads return 1 until it is written.
     */
    var consumptionDataType by intPreferenceWithDefault(1, "consumption.data.type")

    var startBillingMillis: Long by longPreference("com.veldato.coco.START_BILLING_DATE", 0L)

    var endBillingMillis: Long by longPreference("com.veldato.coco.END_BILLING_DATE", 0L)

    /**
     * Both this and suggestedDataPlanQuantityLimit fall back to 5368709120 while their own key is
     * unset, so they match until one of them is written.
     */
    var dataPlanQuantityLimit: Long by longPreference("com.veldato.coco.DATA_QUANTITY", 5368709120L)

    val suggestedDataPlanQuantityLimit: Long by longPreference("com.veldato.coco.SUGGESTED_DATA_QUANTITY", 5368709120L)

    var showedConfigurePlanMessage by booleanPreference("com.veldato.coco.CONFIGURE_PLAN_MESSAGE", false)

    var showedBatteryPermissionMessage by booleanPreference("com.veldato.coco.BATTERY_PERMISSION_MESSAGE", false)

    val showedSurveyScreen by booleanPreference("com.veldato.coco.SURVEY_SCREEN", false)

    val dataSummaryGranted by booleanPreference("com.veldato.coco.DATA_SUMMARY_GRANTED", false)

    var dataPlanType by TypedPreference("com.veldato.coco.PLAN_TYPE", "Recurrente", ValueType.String)

    var dataPlanConfigured by booleanPreference("com.veldato.coco.IS_PLAN_CONFIG", false)

    var cycleDay by intPreferenceWithDefault(1, "com.veldato.coco.CICLE_DAY")

    /**
     * Kept as text, not as an Int, so callers must parse it; an unset key reads as "30".
     */
    var periodDays by TypedPreference("com.veldato.coco.PERIOD_DAYS", "30", ValueType.String)

    /**
     * Nullable because null may be written; SharedPreferences treats a null string as removal, so
     * the next read returns "Mensual" again.
     */
    var planTypeDay: String? by TypedPreference<String?>("com.veldato.coco.PLAN_TYPE_DAY", "Mensual", ValueType.String)

    var mobileOperatorName by TypedPreference("com.veldato.coco.OPERATOR_NAME", "UNKNOWN", ValueType.String)

    var cableOperatorName by TypedPreference("com.veldato.coco.CABLE_OPERATOR_NAME", "UNKNOWN", ValueType.String)

    var appLaunches by intPreferenceWithDefault(0, "com.veldato.coco.LAUNCHES")

    var defaultPlan by booleanPreference("com.veldato.coco.DEFAULT_PLAN", true)

    var unrestrictedBatteryUtilisation by booleanPreference("com.veldato.coco.UNRESTRICTED_BATTERY_UTILISATION", false)

    var connectedByWifi by booleanPreference("com.veldato.coco.CONNECTED_BY_WIFI_SPK", false)

    /**
     * A second name that callers use for appLaunches: it reads the same key.
     */
    val launches by this::appLaunches
}
