package com.raltalin.lamusica.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The JSON object id, {"$oid": "..."}. The property is private so that getOid() is its only
 * getter.
 */
data class _id(
    @SerializedName("\$oid")
    private var oid: String
) : Parcelable {
    fun getOid(): String {
        return oid
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(oid)
    }

    companion object CREATOR : Parcelable.Creator<_id> {
        override fun createFromParcel(parcel: Parcel): _id {
            return _id(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<_id?> {
            return arrayOfNulls(size)
        }
    }
}
