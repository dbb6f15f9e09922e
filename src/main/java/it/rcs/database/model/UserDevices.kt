/*
 * Carries device-reset status and device counts, mapped from JSON keys such as max_devices, and
 * passes them between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel share one positional layout that must stay in step.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDevices(
    @Json(name = "can_reset")
    var canReset: Boolean? = null,
    @Json(name = "latest_reset")
    var latestReset: String? = null,
    @Json(name = "associated_devices")
    var associatedDevices: Int? = null,
    @Json(name = "max_devices")
    var maxDevices: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values: presence flag, then the value
        canReset?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(latestReset)
        // Each nullable Int gets a presence flag. associatedDevices = 3 writes 1 then 3, while
        // null writes only 0, which keeps a real count of 0 distinct from an absent value.
        associatedDevices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        maxDevices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UserDevices> {
        override fun createFromParcel(parcel: Parcel): UserDevices {
            // Reads back canReset, latestReset, associatedDevices and maxDevices in that order,
            // pulling a second int only after a non-zero flag.
            return UserDevices(
                parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() }
            )
        }

        override fun newArray(size: Int): Array<UserDevices?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserDevices> = Creator()
    }
}
