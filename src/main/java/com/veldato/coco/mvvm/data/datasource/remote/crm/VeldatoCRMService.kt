package com.veldato.coco.mvvm.data.datasource.remote.crm

import com.veldato.coco.mvvm.data.model.operators.OperatorResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** CRM API: the operator list for an MCC, asked as GET operators?deviceId=&packageName=&version=&connectionType=&mcc= */
interface VeldatoCRMService {
    @GET("operators")
    fun getOperators(
        @Query("deviceId") deviceId: String,
        @Query("packageName") packageName: String,
        @Query("version") version: String,
        @Query("connectionType") connectionType: String,
        @Query("mcc") mcc: String
    ): Call<OperatorResponse>
}
