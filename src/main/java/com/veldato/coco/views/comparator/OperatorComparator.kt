/*
 * Shows the user's mobile operator and a percentage with a progress bar taken from the
 * percentValue argument, and asks a REST endpoint for cell usage ratios in the user's region.
 * onCreateView binds the views, then asks the fused location client for the last known location.
 * Its success listener reverse-geocodes the administrative area and passes it to
 * fetchCellUsageRatio. That method sends an Amplify GET whose reply goes to
 * OperatorCellUsageCallback with this fragment. The location and network steps finish after
 * onCreateView has returned and bound every view.
 */
package com.veldato.coco.views.comparator

import android.app.Activity
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar
import com.amplifyframework.api.rest.RestOptions
import com.amplifyframework.core.Amplify
import com.google.android.gms.location.LocationServices
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import app.settings.PlanPreferences
import base.BaseFragment
import lc.ErrorLogger
import lc.OperatorCellUsageCallback
import mc.OperatorPresenter
import java.io.IOException
import java.util.Locale

class OperatorComparator : BaseFragment() {

    /**
     * Assigned in onCreateView; reading any of these before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mProgressBar4G: TextRoundCornerProgressBar
    lateinit var currentOperatorText: CustomTextView
    lateinit var mTxtQualitysignal4: CustomTextView
    lateinit var rlData: LinearLayout
    lateinit var llLoading: LinearLayout
    lateinit var rvDetails: RecyclerView
    lateinit var mTxtOperator: CustomTextView
    lateinit var tvNoData: CustomTextView
    lateinit var mPresenter: OperatorPresenter

    override fun isSelectable(): Boolean {
        return true
    }

    override fun getTitleResId(): Int {
        return R.string.menu_option_comparator
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_operator_comparator, container, false)
        mPresenter = OperatorPresenter()
        mProgressBar4G = view.findViewById(R.id.progressBar4G)
        mTxtQualitysignal4 = view.findViewById(R.id.txtQualitysignal4)
        mTxtOperator = view.findViewById(R.id.txtOperator)
        currentOperatorText = view.findViewById(R.id.txtOperadorActual)
        tvNoData = view.findViewById(R.id.tv_no_data)
        rlData = view.findViewById(R.id.cvDetails)
        llLoading = view.findViewById(R.id.llLoading)
        rvDetails = view.findViewById(R.id.rvDetailList)
        rvDetails.layoutManager = LinearLayoutManager(context)
        rvDetails.setHasFixedSize(true)
        LocationServices.getFusedLocationProviderClient(requireContext())
        try {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
            var state: String? = null
            val activity = context as Activity
            // Binding the listener to the activity drops it when that activity stops; a screen
            // left before then takes no location.
            fusedLocationClient.lastLocation.addOnSuccessListener(activity) { location ->
                if (!isAdded) return@addOnSuccessListener
                // Resolve the region of the last known location and load its usage ratio
                if (location != null) {
                    // A null location, no geocoder match, no admin area or a geocoder that can't
                    // be reached leaves state null, so no request is sent.
                    state = try {
                        // Runs the blocking lookup inside the success listener and keeps only the
                        // administrative area, such as a state or province, of the single result
                        // asked for.
                        Geocoder(requireContext(), Locale.getDefault())
                            .getFromLocation(location.latitude, location.longitude, 1)
                            ?.firstOrNull()?.adminArea
                    } catch (e: IOException) {
                        null
                    }
                }
                state?.let { fetchCellUsageRatio(it) }
            }
        } catch (e: SecurityException) {
            // Raised when location permission is missing; the message is logged and shown as a
            // long toast, and the rest of the screen still loads without a region.
            Log.e("CocoLogDebug", e.message, e)
            val message = e.message!!
            requireActivity().runOnUiThread {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }
        try {
            // With no arguments, getFloat is called on null, so value is null: the text is first
            // set with "null", then value!! throws and the catch shows 0.0. Arguments without the
            // key give 0 from getFloat.
            setPercentValue(arguments?.getFloat("percentValue"))
        } catch (e: Exception) {
            setPercentValue(0.toFloat())
        }
        mTxtOperator.text =
            PlanPreferences.mobileOperatorName
        return view
    }

    /**
     * Sends the GET asynchronously with operator fixed to ALL and the region name as state; the
     * reply goes to the callback built with this fragment, and failures go to ErrorLogger.
     */
    fun fetchCellUsageRatio(state: String) {
        val apiPath = "/prod/get_cell_usage_ratio"
        val options = RestOptions.builder()
            .addPath(apiPath)
            .addQueryParameters(
                mapOf(
                    Pair("operator", "ALL"),
                    Pair("state", state)
                )
            )
            .build()

        Amplify.API.get(options, OperatorCellUsageCallback(this), ErrorLogger)
    }


    /**
     * Sets the label before the bar, so a null value still writes its text and then throws at
     * value!!. A value of 42.5 shows the percent string with "42.5" and sets the bar to 42.5.
     */
    fun setPercentValue(value: Float?) {
        mTxtQualitysignal4.text = "${requireContext().getString(R.string.main_activity_percent, value.toString())}"
        mProgressBar4G.progress = value!!
    }
}
