/*
 * Maps each notification kind to a numeric id and turns usage figures into the localized text
 * shown for it. buildDescription picks a string resource by kind and fills it with byte counts
 * converted to gigabytes, a percentage, or nothing. The `when` is an expression, so every enum
 * constant must have a branch.
 */
package com.veldato.coco.utils.notifications

import android.content.Context
import com.veldato.datausage.R
import app.helpers.NetworkUtils

enum class NotificationType(id: Int) {
    MONTH_END(1340),
    CYCLE_END(1341),
    CYCLE_ENDING(1344),
    CYCLE_LIMIT_EXCEED(1342),
    PERCENTAGE_LIMIT_EXCEED(1343),
    PERSISTENT_NOTIFICATION(1344);

    companion object {
        fun buildDescription(
            notificationType: NotificationType,
            usedData: Long,
            planDataLimit: Long,
            percentage: Int,
            context: Context
        ) =
            when (notificationType) {
                // Bytes are divided by 1024 three times, so 1610612736 becomes "1.50";
                // String.format uses the default locale, so the decimal mark may be a comma.
                MONTH_END -> {
                    context.getString(
                        R.string.month_end_description,
                        String.format(
                            "%.2f",
                            usedData.toFloat() / 1024 / 1024 / 1024
                        )
                    )
                }

                CYCLE_END -> {
                    context.getString(
                        R.string.cycle_end_description,
                        String.format(
                            "%.2f",
                            usedData.toFloat() / 1024 / 1024 / 1024
                        )
                    )
                }

                CYCLE_ENDING -> context.getString(R.string.cycle_ending_description)

                // Unlike the two branches above, this one formats the plan limit rather than the
                // amount used.
                CYCLE_LIMIT_EXCEED -> {
                    context.getString(
                        R.string.cycle_limit_exceed_description,
                        String.format(
                            "%.2f",
                            planDataLimit.toFloat() / 1024 / 1024 / 1024
                        )
                    )
                }

                PERCENTAGE_LIMIT_EXCEED -> {
                    context.getString(
                        R.string.percentage_limit_exceed_description,
                        percentage,
                        NetworkUtils.formatGb(true, usedData),
                        NetworkUtils.formatGb(false, planDataLimit)
                    )
                }

                // Callers get an empty description for this kind.
                PERSISTENT_NOTIFICATION -> ""
            }
    }

    val id = id
}
