/*
 * Sets up process-wide state when the app process starts and reacts to alert settings as they
 * change. onCreate runs the steps in a fixed order: it publishes the instance, then starts the
 * SDKs, then builds the Room database, then starts periodic network sampling, and last builds the
 * CRM client that requests the operator list. The companion exposes the running instance to the
 * rest of the app. The preference listener turns each alert switch into scheduled or cancelled
 * alarms through AlertSender. The analytics instance and the device id are both created on first
 * read and then cached in lateinit fields.
 */
package com.veldato.coco

import alerts.AlertSender
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.helpers.ConsumptionLoader
import app.helpers.FeatureCategory
import app.helpers.NetworkUtils
import app.helpers.OperatorFetchCallback
import app.helpers.PermissionChecker
import app.sdk.StartupSdkHelper
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import app.settings.RoomMigrations
import com.amplifyframework.AmplifyException
import com.amplifyframework.api.aws.AWSApiPlugin
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.google.firebase.analytics.FirebaseAnalytics
import com.tm.monitoring.Monitor
import com.veldato.coco.mvvm.data.datasource.local.Database
import com.veldato.coco.mvvm.data.datasource.local.receivers.AlarmReceiver
import com.veldato.coco.mvvm.data.datasource.remote.crm.VeldatoCRMService
import com.veldato.coco.utils.NetworkReporterWorker
import com.veldato.coco.utils.notifications.AlertNotification
import com.veldato.coco.utils.notifications.NotificationType
import com.veldato.coco.utils.notifications.PersistentNotification
import java.math.BigInteger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CocoApp: Application(), SharedPreferences.OnSharedPreferenceChangeListener, Configuration.Provider {

    companion object InstanceHolder {
        /**
         * Renames the generated getter so Java sees instanceOrThrow, which keeps it from clashing
         * with the explicit getInstance() below; both throw until onCreate assigns the instance.
         */
        @get:JvmName("instanceOrThrow")
        lateinit var instance: CocoApp
            private set

        @JvmStatic
        fun getInstance(): CocoApp = instance
    }

    /**
     * Lets callers write CocoApp.instance() for the instance itself.
     */
    operator fun invoke(): CocoApp = this

    /**
     * Assigned only in onCreate; reads before then throw.
     */
    lateinit var veldatoCRMService: VeldatoCRMService
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var deviceId: String
    lateinit var localDB: Database
        private set
    /**
     * Built with the Application object, but its SDK is launched only in onCreate.
     */
    val startupInitializer = StartupSdkHelper()


    /**
     * Reading the unset lateinit throws UninitializedPropertyAccessException, and that is the
     * signal to fetch the shared instance; later calls keep the cached one.
     */
    fun initFirebaseAnalytics() {
        firebaseAnalytics = try {
            firebaseAnalytics
        } catch (e : UninitializedPropertyAccessException){
            // The shared analytics instance of the app
            FirebaseAnalytics.getInstance(this)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Set before anything else, since later steps and netDeviceId read instance.
        instance = this

        startupInitializer.launchSdk()
        // The NetPerform monitor of this process, which its boot receiver and services report to
        Monitor(this)

        initFirebaseAnalytics()

        // An Amplify failure is only logged, so the rest of startup still runs without it.
        try {
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.addPlugin(AWSApiPlugin())
            Amplify.configure(applicationContext)

            Log.i("MyAmplifyApp", "Initialized Amplify")
        } catch (error: AmplifyException) {
            Log.e("MyAmplifyApp", "Could not initialize Amplify", error)
        }

        // From here on, every alert preference change is routed to onSharedPreferenceChanged.
        AlertPreferences.preferences.registerOnSharedPreferenceChangeListener(this)

        instance.registerReceiver(AlarmReceiver(),
            IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"))

        // The configure-plan message counts as already shown unless the default plan is in use.
        PlanPreferences.showedConfigurePlanMessage = !PlanPreferences.defaultPlan
        PlanPreferences.unrestrictedBatteryUtilisation =
                PermissionChecker.isPermissionGranted(PermissionChecker.Permission.BATTERY)

        // The database is built here on each onCreate, so reading localDB throws if done before
        // onCreate.
        val builder = Room.databaseBuilder(this,
                Database::class.java, "coco_database")
        // Main-thread queries allowed; falls back to destructive migration
        builder.allowMainThreadQueries()
        builder.fallbackToDestructiveMigration()
        builder.addMigrations(*RoomMigrations.MIGRATIONS)
        localDB = builder.build()
        // Must follow the database build, because the coroutine reads localDB.
        startNetworkReports()

        veldatoCRMService = Retrofit.Builder()
                .baseUrl(System.getProperty("coco.crm.url", "https://crm.service.example/api/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VeldatoCRMService::class.java)

        // Operators are requested only when an MCC is known; the response is handled by
        // OperatorFetchCallback.
        if(!NetworkUtils.getMcc().isBlank()) {
            instance.veldatoCRMService.getOperators(
                    instance.netDeviceId, "com.veldato.datausage", "7.2.3",
                    NetworkUtils.connectionType.name, NetworkUtils.getMcc()).enqueue(OperatorFetchCallback())
        }
    }

    /**
     * Dispatches on the preference key, and keys that match no branch are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (key == FeatureCategory.CYCLE_LIMIT_ALERT.keyName) {
            // CYCLE_END is used only when a plan is configured and is not the default; every other
            // case falls back to MONTH_END.
            val type : NotificationType
            if(PlanPreferences.dataPlanConfigured) {
                type = if(!PlanPreferences.defaultPlan)
                    NotificationType.CYCLE_END
                else
                    NotificationType.MONTH_END
            } else {
                type = NotificationType.MONTH_END
            }

            // Switching the alert off cancels all three cycle alerts, whichever type was chosen
            // above.
            if(!sharedPreferences.getBoolean(key, false)){
                AlertSender.cancelAlert(this, NotificationType.MONTH_END)
                AlertSender.cancelAlert(this, NotificationType.CYCLE_END)
                AlertSender.cancelAlert(this, NotificationType.CYCLE_ENDING)
            } else {
                AlertSender.scheduleNotification(type)

                // A plan type equal to "Prepago" also gets a CYCLE_ENDING notification.
                if(PlanPreferences.dataPlanType == "Prepago")
                    AlertSender.scheduleNotification(NotificationType.CYCLE_ENDING)
            }
        } else if (key == FeatureCategory.DATA_PLAN_LIMIT_ALERT.keyName) {
            if(sharedPreferences.getBoolean(key, false))
                AlertSender.scheduleAlert(this, NotificationType.CYCLE_LIMIT_EXCEED)
            else {
                // Rebuilds the PendingIntent with the same target class and request code
                // (alertType.id) used when scheduling, so AlarmManager.cancel finds the matching
                // alarm; PendingIntent matching ignores the extra.
                val alertType = NotificationType.CYCLE_LIMIT_EXCEED
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(this, AlertNotification::class.java)
                intent.putExtra("alert_type", alertType.ordinal)
                alarmManager.cancel(PendingIntent.getBroadcast(this, alertType.id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                println("ALARMS: cancelAlarm")
            }
        } else if (key == FeatureCategory.CUSTOM_ALERT.keyName) {
            // Cancelling first means a changed threshold replaces the old alarm rather than adding
            // a second one.
            AlertSender.cancelAlert(this, NotificationType.PERCENTAGE_LIMIT_EXCEED)
            // A missing key reads as 50 and so reschedules; a value of 0 leaves the alert
            // cancelled.
            if(sharedPreferences.getFloat(key, 50f) > 0f)
               AlertSender.scheduleAlert(this, NotificationType.PERCENTAGE_LIMIT_EXCEED)
        } else if (key == FeatureCategory.PERSISTENT_NOTIFICATION.keyName) {
            if(!sharedPreferences.getBoolean(key, false)) {
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val cancelIntent = Intent(this, PersistentNotification::class.java)
                // The same number is used as the alarm's request code and as the notification id,
                // so both the pending alarm and the notification already shown are removed.
                val cancelPendingIntent = PendingIntent.getBroadcast(this, 1337, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                alarmManager.cancel(cancelPendingIntent)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1337)

                println("ALARMS: cancelPersistentNotification")
            }else {
                AlertSender.scheduleNotification(NotificationType.PERSISTENT_NOTIFICATION)
            }
        }

    }

    /**
     * Computed once and cached in deviceId; later reads reuse it. Characters outside letters and
     * digits are stripped, so "ab-12" becomes "ab12".
     */
    val netDeviceId: String get() {
        deviceId = try {
            deviceId
        } catch (e: UninitializedPropertyAccessException) {
            val deviceId = Settings.Secure.getString(instance
                    .contentResolver, Settings.Secure.ANDROID_ID)
            deviceId.replace(Regex("[^a-zA-Z0-9]"), "")
        }
        return deviceId
    }

    /**
     * Once usage access is granted: sets the default monthly plan and loads this month's use.
     */
    fun onUsagePermissionGranted() = ConsumptionLoader.loadCurrentMonthUsage(this)

    /**
     * Clears the connectivity samples, then has NetworkReporterWorker sample the network every 15
     * minutes (REPLACE starts the schedule anew on each start).
     */
    fun startNetworkReports() = CoroutineScope(Dispatchers.IO).launch {
        // Deleting the samples runs before the enqueue in the same coroutine, so the new schedule
        // starts from an empty table.
        localDB.getAppDao().deleteConnectivity()
        WorkManager.getInstance(this@CocoApp).enqueueUniquePeriodicWork("NetworkReporterWorker",
            ExistingPeriodicWorkPolicy.REPLACE,
            PeriodicWorkRequest.Builder(NetworkReporterWorker::class.java, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build())
    }

    /**
     * WorkManager starts on first use with this configuration (no manifest merger here, so no
     * startup provider).
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * Creates the analytics instance on demand, so callers get a value even when
     * initFirebaseAnalytics has not run yet.
     */
    fun getFirebaseAnalytics(): FirebaseAnalytics {
        initFirebaseAnalytics()
        return firebaseAnalytics
    }

    fun isDeviceIdEven(): Boolean {
        // Needs netDeviceId to have been read first, or the lateinit read throws. The id is parsed as
        // hex, so a non-hex id throws NumberFormatException. Parity follows the last digit; for
        // example, "3f" is 63, which is odd.
        return deviceId.toBigInteger(16).remainder(BigInteger.valueOf(2L)) == BigInteger.ZERO
    }
}
