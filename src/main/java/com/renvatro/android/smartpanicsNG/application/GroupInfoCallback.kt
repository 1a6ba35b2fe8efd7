/*
 * Handles the group-info response. For a successful, non-null body, it scans the rows array and
 * saves tel_idKey for each row whose Imei matches this device's identifier, ignoring case.
 */
package com.renvatro.android.smartpanicsNG.application

import android.util.Log
import com.google.gson.JsonObject
import preferences.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupInfoCallback : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful && response.body() != null) {
            Log.i("GetGroupInfo", "response: ${response.body()}")

            val rows = response.body()!!.getAsJsonArray("rows")

            val rowsLenth = rows.size()
            for (i in 0 until rowsLenth) {
                val rowObject = rows[i].asJsonObject
                // Store the tel id of the row that belongs to this device
                if (rowObject.has("Imei") && rowObject["Imei"].asString.equals(RenvaTroApplication.instance.getDeviceIdentifier(), ignoreCase = true))
                {
                    AppPreferences.saveTelId(rowObject["tel_idKey"].asString)
                }
            }
        }
    }

    /**
     * A failed request leaves the stored tel id untouched.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
    }
}
