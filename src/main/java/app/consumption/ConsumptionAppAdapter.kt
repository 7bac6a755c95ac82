/*
 * Binds a list of per-app data usage records to rows that show an icon, a name, a package and a
 * formatted byte total for the connection type chosen in preferences. Child views are looked up by
 * hand when a holder is created, and the parent's context is stored at that point for later
 * binding and icon loading. Traffic buckets for hotspot sharing and for removed apps get fixed
 * labels. On mobile, packages listed in appNames are shown as excluded.
 */
package app.consumption

import android.app.usage.NetworkStats
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ConnectionType
import app.helpers.NetworkUtils
import app.settings.PlanPreferences
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import com.veldato.treconesdk.api.model.AppConsumption
import databinding.MvvmRowConsumptionAppBinding
import androidx.viewbinding.ViewBindings

class ConsumptionAppAdapter : RecyclerView.Adapter<ConsumptionAppAdapter.AppViewHolder>() {
    /**
     * Rows to show, read by adapter position; the default setter only stores the list and does not
     * notify the adapter.
     */
    var apps: List<AppConsumption> = ArrayList()
    /**
     * Package names treated as excluded; the mobile branch checks each row's package name against
     * it with contains.
     */
    var appNames: List<String> = ArrayList()
    /**
     * Set from the parent in onCreateViewHolder, so calling loadIcon or binding a row before any
     * holder exists throws because the property is lateinit.
     */
    lateinit var context: Context

    /**
     * This is our ViewHolder class. It should extend the RecyclerView.ViewHolder class.
     */
    inner class AppViewHolder(val binding: MvvmRowConsumptionAppBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * This method should return an instance of our ViewHolder class.
     * We will inflate the layout for the item and return an instance of our ViewHolder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mvvm_row_consumption_app, parent, false)
        /**
         * Tracks the id being looked up, so the exception below names the first view the layout
         * lacks; for example, if the divider is absent, lookup stops there and the message names
         * R.id.divider.
         */
        var missingId = R.id.consumption_label
        val consumptionLabel =
            ViewBindings.findChildViewById<CustomTextView>(view, R.id.consumption_label)
        if (consumptionLabel != null) {
            missingId = R.id.divider
            val divider = ViewBindings.findChildViewById<View>(view, R.id.divider)
            if (divider != null) {
                missingId = R.id.icon_image
                val iconImage = ViewBindings.findChildViewById<ImageView>(view, R.id.icon_image)
                if (iconImage != null) {
                    missingId = R.id.is_excluded_label
                    val isExcludedLabel =
                        ViewBindings.findChildViewById<CustomTextView>(view, R.id.is_excluded_label)
                    if (isExcludedLabel != null) {
                        missingId = R.id.name_label
                        val nameLabel =
                            ViewBindings.findChildViewById<CustomTextView>(view, R.id.name_label)
                        if (nameLabel != null) {
                            missingId = R.id.package_label
                            val packageLabel =
                                ViewBindings.findChildViewById<CustomTextView>(view, R.id.package_label)
                            if (packageLabel != null) {
                                // The root is cast to ConstraintLayout, so a layout with a
                                // different root type fails here with a ClassCastException.
                                val binding = MvvmRowConsumptionAppBinding(
                                    view as ConstraintLayout,
                                    consumptionLabel,
                                    divider,
                                    iconImage,
                                    isExcludedLabel,
                                    nameLabel,
                                    packageLabel
                                )
                                return AppViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        /**
         * Reached only when one of the six lookups returned null.
         */
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * This method should return the size of the list.
     */
    override fun getItemCount(): Int {
        return apps.size
    }

    /**
     * This method should bind the data to the ViewHolder.
     * We will get the data at the given position and bind it to the ViewHolder.
     */
    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        if (apps.isNotEmpty()) {
            with(holder.binding) {
                with(apps[position]) {
                    nameLabel.text = appInfo.appName
                    packageLabel.text = appInfo.packageName
                    // Name, package and icon come from the record first; the branches below
                    // overwrite them for special UIDs.
                    loadIcon(appInfo.icon, iconImage)

                    if (appInfo.uid == NetworkStats.Bucket.UID_TETHERING) {
                        // Traffic shared through the hotspot
                        nameLabel.text = context.getString(R.string.hotspot)
                        packageLabel.text = context.getString(R.string.wifi_access_point)
                        val d = ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.ic_hotspot,
                            null
                        )
                        loadIcon(d, iconImage)

                        Glide.with(context)
                            .load(R.drawable.ic_hotspot)
                            .dontAnimate()
                            .fitCenter()
                            .centerCrop()
                            .circleCrop()
                            .into(iconImage)
                    } else if (appInfo.uid == NetworkStats.Bucket.UID_REMOVED) {
                        // Traffic of apps that are no longer installed
                        nameLabel.text = context.getString(R.string.uninstalled_apps)
                        packageLabel.text = context.getString(R.string.unknown_apps)
                    } else if (appInfo.appName == "") {
                        nameLabel.text = context.getString(R.string.system)
                    }

                    // The stored preference is used as an index into ConnectionType.values(), so a
                    // value outside that range throws here; the chosen type decides which of the
                    // two byte totals is shown.
                    val dataType =
                        ConnectionType.values()[PlanPreferences.consumptionDataType]
                    when (dataType) {
                        ConnectionType.MOBILE -> {
                            consumptionLabel.text =
                                NetworkUtils.formatBytes(mobileConsumption.totalBytes())
                            // Excluded packages are dimmed to half opacity and get the excluded
                            // label. This happens only in the mobile branch; the Wi-Fi branch
                            // undoes it on a recycled row.
                            consumptionLabel.alpha =
                                if (appNames.contains(appInfo.packageName)) 0.5f else 1f
                            isExcludedLabel.visibility =
                                if (appNames.contains(appInfo.packageName)) View.VISIBLE else View.GONE
                        }

                        ConnectionType.WIFI -> {
                            consumptionLabel.text =
                                NetworkUtils.formatBytes(wifiConsumption.totalBytes())
                            consumptionLabel.alpha = 1f
                            isExcludedLabel.visibility = View.GONE
                        }

                        else -> {}
                    }

                    // Only the last row hides its divider: with three apps, positions 0 and 1 show
                    // it and position 2 hides it.
                    divider.visibility =
                        if (position >= apps.size - 1) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * This method should load the icon using Glide.
     */
    fun loadIcon(drawable: Drawable?, binding: ImageView) {
        // Loads the drawable through Glide with full disk caching and a circular crop into the
        // given view, using the context stored by onCreateViewHolder.
        Glide.with(context)
            .load(drawable)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .dontAnimate()
            .fitCenter()
            .centerCrop()
            .circleCrop()
            .into(binding)
    }
}
