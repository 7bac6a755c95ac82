/*
 * Provides one entry point for querying device data usage, app usage, top apps and installed apps,
 * with every result wrapped in a Response. Each query except getInstalledApps first runs the
 * preconditions check and hands back its ErrorResponse unchanged. When the check passes, the query
 * moves to the IO dispatcher and delegates to one of two lazily built processors. It wraps the
 * result in Success, or logs any thrown Exception and returns it as a NonRecoverableProblem.
 * getInstalledApps checks only NetPerformStatus and reads the package manager directly.
 */
package com.ixvoza.netperformx

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.Keep
import appusage.SystemAppUsageProvider
import com.ixvoza.netperformx.data.AppDetails
import com.ixvoza.netperformx.data.AppUsageBucket
import com.ixvoza.netperformx.data.Cause
import com.ixvoza.netperformx.data.ErrorResponse
import com.ixvoza.netperformx.data.Response
import com.ixvoza.netperformx.data.Success
import com.ixvoza.netperformx.data.TopApp
import com.ixvoza.netperformx.data.UsageBucket
import com.ixvoza.netperformx.time.TimeSpan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import processing.AppUsageProcessor
import processing.DataUsageProcessor
import processing.NetPerformPreconditions
import processing.Preconditions
import provider.AppUsageProvider
import provider.DataUsageProvider
import provider.PackageNameMapper
import provider.SystemDataUsageProvider
import status.NetPerformStatus
import java.time.LocalDateTime

@Keep
class NetPerformDataX
    /**
     * The two providers are not kept as properties; the lazy processor initializers below capture
     * them. packageNameMapper stays visible inside the module because getInstalledApps reaches its
     * packageManager and labels.
     */
    internal constructor(
        dataUsageProvider: DataUsageProvider,
        appUsageProvider: AppUsageProvider,
        internal val packageNameMapper: PackageNameMapper,
        private val preconditions: Preconditions,
    ) {
        // Builds the system-backed implementations from a single Context and passes
        // AppOpsManager.MODE_ALLOWED to the preconditions as the app-ops mode value.
        constructor(context: Context) : this(
            SystemDataUsageProvider(context),
            SystemAppUsageProvider(context),
            PackageNameMapper(context),
            NetPerformPreconditions(context, AppOpsManager.MODE_ALLOWED),
        )

        @Keep
        enum class Technology {
            MOBILE,
            WIFI,
        }

        // Passed unchanged to the processors for the over-time queries, whose result maps are
        // keyed by LocalDateTime.
        @Keep
        enum class Granularity {
            HOURLY,
            DAILY,
            WEEKLY,
        }

        companion object {
            private const val TAG = "NetPerformX"
        }

        // Each processor is created on the first call that needs it, and later calls reuse it. The
        // default Kotlin lazy mode synchronizes that first creation, so concurrent first calls
        // still build a single instance.
        private val dataUsageProcessor by lazy { DataUsageProcessor(dataUsageProvider, packageNameMapper) }
        private val appUsageProcessor by lazy { AppUsageProcessor(appUsageProvider) }

        suspend fun getTotalDataUsage(timespan: TimeSpan): Response<UsageBucket, Cause> {
            // Any Success value from verify is ignored. An ErrorResponse is returned as it stands,
            // so the caller receives the precondition's own Cause rather than a generic failure.
            return when (val anyActive = preconditions.verify()) {
                is ErrorResponse -> anyActive

                is Success -> {
                    // The processor call runs on the IO dispatcher, off the caller's thread.
                    // Because the try sits inside the block, failures thrown there come back as a
                    // value rather than an exception.
                    withContext(Dispatchers.IO) {
                        return@withContext try {
                            Success(dataUsageProcessor.getTotalDataUsage(timespan))
                        } catch (e: Exception) {
                            Log.e(TAG, "Failure retrieving total usage, reason=${e.message}")
                            // Every exception from the processor maps to the same
                            // NonRecoverableProblem cause, with the original exception attached
                            // for the caller to inspect.
                            ErrorResponse(Cause.NonRecoverableProblem(e))
                        }
                    }
                }
            }
        }

        suspend fun getAppUsageOverTime(
            timespan: TimeSpan,
            granularity: Granularity,
        ): Response<Map<LocalDateTime, List<AppUsageBucket>>, Cause> {
            return when (val anyActive = preconditions.verify()) {
                is ErrorResponse -> anyActive
                is Success -> {
                    withContext(Dispatchers.IO) {
                        return@withContext try {
                            // Returns a list of per-app buckets for each time slot, while
                            // getTotalAppUsageOverTime below returns one combined bucket per slot.
                            Success(appUsageProcessor.getAppUsageOverTime(timespan, granularity))
                        } catch (e: Exception) {
                            Log.e(TAG, "Failure retrieving data usage, reason=${e.message}")
                            ErrorResponse(Cause.NonRecoverableProblem(e))
                        }
                    }
                }
            }
        }

        suspend fun getTotalAppUsageOverTime(
            timespan: TimeSpan,
            granularity: Granularity,
        ): Response<Map<LocalDateTime, AppUsageBucket>, Cause> {
            return when (val anyActive = preconditions.verify()) {
                is ErrorResponse -> anyActive
                is Success -> {
                    withContext(Dispatchers.IO) {
                        return@withContext try {
                            Success(appUsageProcessor.getTotalAppUsageOverTime(timespan, granularity))
                        } catch (e: Exception) {
                            Log.e(TAG, "Failure retrieving data usage, reason=${e.message}")
                            ErrorResponse(Cause.NonRecoverableProblem(e))
                        }
                    }
                }
            }
        }

        suspend fun getDataUsageOverTime(
            timespan: TimeSpan,
            granularity: Granularity,
        ): Response<Map<LocalDateTime, UsageBucket>, Cause> {
            return when (val anyActive = preconditions.verify()) {
                is ErrorResponse -> anyActive
                is Success -> {
                    withContext(Dispatchers.IO) {
                        return@withContext try {
                            // Uses the same data usage processor as getTotalDataUsage, split into
                            // slots of the requested granularity.
                            Success(dataUsageProcessor.getDataUsageOverTime(timespan, granularity))
                        } catch (e: Exception) {
                            Log.e(TAG, "Failure retrieving data usage, reason=${e.message}")
                            ErrorResponse(Cause.NonRecoverableProblem(e))
                        }
                    }
                }
            }
        }

        suspend fun getTopApps(timespan: TimeSpan): Response<List<TopApp>, Cause> {
            return when (val anyActive = preconditions.verify()) {
                is ErrorResponse -> anyActive
                is Success -> {
                    withContext(Dispatchers.IO) {
                        return@withContext try {
                            // Orders apps by percentage from highest to lowest, so percentages 10,
                            // 60 and 30 come back as 60, 30 and 10. The sort is stable, so apps
                            // with equal percentages keep the processor's order.
                            Success(dataUsageProcessor.getTopApps(timespan).sortedByDescending { it.percentage })
                        } catch (e: Exception) {
                            Log.e(TAG, "Failure retrieving top apps, reason=${e.message}")
                            ErrorResponse(Cause.NonRecoverableProblem(e))
                        }
                    }
                }
            }
        }

        suspend fun getTopAppsFiltered(
            timespan: TimeSpan,
            packageNames: List<String>,
        ): Response<List<TopApp>, Cause> {
            return when (val anyActive = preconditions.verify()) {
                is ErrorResponse -> anyActive
                is Success -> {
                    withContext(Dispatchers.IO) {
                        return@withContext try {
                            // Unlike getTopApps, this result is returned in the order the
                            // processor produces, with no sorting here.
                            Success(dataUsageProcessor.getTopAppsFiltered(timespan, packageNames))
                        } catch (e: Exception) {
                            Log.e(TAG, "Failure retrieving top apps, reason=${e.message}")
                            ErrorResponse(Cause.NonRecoverableProblem(e))
                        }
                    }
                }
            }
        }

        suspend fun getInstalledApps(): Response<Map<Int, AppDetails>, Cause> {
            // Only requires NetPerform to be active
            val anyActive: Response<Unit, Cause> = if (!NetPerformStatus.isActive()) {
                // This is the only failure cause this method produces on its own; the
                // preconditions object is never consulted here.
                ErrorResponse(Cause.NetPerformInactive)
            } else {
                Success(Unit)
            }
            return when (anyActive) {
                is ErrorResponse -> anyActive
                is Success -> {
                    // Exceptions thrown while listing applications or reading labels are not
                    // caught here and propagate to the caller. Only a failed icon lookup is
                    // tolerated.
                    withContext(Dispatchers.IO) {
                        val apps = packageNameMapper.packageManager.getInstalledApplications(
                            PackageManager.GET_META_DATA,
                        ).run {
                            return@run map {
                                AppDetails(
                                    it.packageName,
                                    packageNameMapper.getLabel(it.packageName),
                                    it.uid,
                                    try {
                                        // A package whose icon cannot be loaded still appears in
                                        // the result with a null icon, so one failed lookup does
                                        // not fail the whole list.
                                        packageNameMapper.packageManager.getApplicationIcon(it.packageName)
                                    } catch (_: Exception) {
                                        null
                                    },
                                )
                            }
                        }.associateBy { it.uid }
                        Success(apps)
                    }
                }
            }
        }
    }
