/*
 * Shows each app as a row with icon, name and checkbox, and checks the rows whose package name is
 * in the listener's excluded list. The adapter keeps the very list it was given, so the owner of
 * that list can refill it in place and call notifyDataSetChanged to show new data. Checked state
 * is not stored here: each bind asks the listener for the excluded list, and each checkbox gets an
 * AppToggleListener built from this adapter and the row's app.
 */
package com.veldato.coco.mvvm.ui.screens.consumption.plan

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.veldato.coco.CocoApp
import app.excluded.AppToggleListener
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import com.veldato.datausage.R
import com.veldato.datausage.databinding.MvvmRowExcludedAppBinding

class ExcludedAppsAdapter(
    appsList: ArrayList<AppEntity>,
    excludeAppListener: ExcludedAppListener
) : RecyclerView.Adapter<ExcludedAppsAdapter.ExcludedAppViewHolder>() {

    interface ExcludedAppListener {
        val excludedApps: List<ExcludedAppEntity>
        fun onAppCheckedChanged(packageName: String, checked: Boolean)
    }

    private val apps: List<AppEntity> = appsList
    val listener: ExcludedAppListener = excludeAppListener

    /**
     * Set in onCreateViewHolder, which RecyclerView runs before it binds any holder it creates,
     * and then used by onBindViewHolder for strings and Glide.
     */
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExcludedAppViewHolder {
        context = parent.context
        val binding = MvvmRowExcludedAppBinding.inflate(LayoutInflater.from(parent.context),
            parent, false)
        return ExcludedAppViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ExcludedAppViewHolder, position: Int) {
        holder.binding.apply {
            val app = apps[position]
            val checkbox = selectedCheckbox
            // Checked state is looked up again on every bind, one scan of the excluded list per
            // row, with the previous app's listener taken off first.
            checkbox.setOnCheckedChangeListener(null)
            // Clearing the listener first stops this assignment from reporting a change for
            // whichever app the recycled row showed before.
            checkbox.isChecked = listener.excludedApps.find {
                it.packageName == app.packageName
            } != null
            nameLabel.text = if (app.name == "")
                context.getString(R.string.system)
            else app.name
            val icon = CocoApp.instance
                .packageManager.getApplicationIcon(app.packageName)
            Glide.with(context)
                .load(icon)
                .dontAnimate()
                .fitCenter()
                .centerCrop()
                .circleCrop()
                .into(iconImage)
            checkbox.setOnCheckedChangeListener(AppToggleListener(this@ExcludedAppsAdapter, app))
            // The last row has no divider
            divider.isVisible = position < apps.size - 1
        }
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Each position is its own view type, for example position 3 gives type 3, so a holder is
     * reused only for the position it was made for.
     */
    override fun getItemViewType(i: Int): Int {
        return i
    }

    inner class ExcludedAppViewHolder(
        val binding: MvvmRowExcludedAppBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
