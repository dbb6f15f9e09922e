/*
 * Holds a user's subscription status, filled from JSON through the @Json names by the generated
 * Moshi adapter and passed between Android components as a Parcelable. Each nullable non-String
 * field is parceled as an int flag, 0 for null and 1 for present, followed by the value. The list
 * also writes its size and a flag for each element. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusData(
    @Json(name = "user_id") var userId: String? = null,
    @Json(name = "subscribed") var subscribed: Boolean? = null,
    @Json(name = "subscribed_list") var subscribedList: List<Subscribed?>? = null,
    @Json(name = "subscriptions_purchasable") var subscriptionsPurchasable: Boolean? = null
    ) : Parcelable {
    /**
     * Each takeIf reads a presence flag and reads the value only when the flag is nonzero. For
     * example, the ints 1 then 0 give subscribed = false, while a single 0 gives null and reads
     * nothing more.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            // it is the element count read after the list's flag. Each element then reads its own
            // flag before Subscribed's parcel data.
            ArrayList<Subscribed?>(it).apply {
                repeat(it) {
                    add(parcel.readInt().takeIf { it != 0 }?.let {
                        Subscribed.createFromParcel(parcel)
                    })
                }
            }
        },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No flag is written here because Parcel's writeString and readString encode null
        // themselves.
        parcel.writeString(userId)
        subscribed.let { value ->
            if(value == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(if(value) 1 else 0)
            }
        }
        subscribedList.let { list->
            if(list == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(list.size)
                list.forEach { value ->
                    if(value == null) parcel.writeInt(0) else {
                        parcel.writeInt(1)
                        // This must stay symmetric with Subscribed.createFromParcel in the
                        // constructor, or every field after it would be misread.
                        value.writeToParcel(parcel, flags)
                    }
                }

            }
        }
        subscriptionsPurchasable.let { value ->
            if(value == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(if(value) 1 else 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatusData> {
        override fun createFromParcel(parcel: Parcel): StatusData {
            return StatusData(parcel)
        }

        override fun newArray(size: Int): Array<StatusData?> {
            return arrayOfNulls(size)
        }
    }
}
