/*
 * Holds one subscription record as nullable fields, each bound to a JSON key through its @Json
 * name, and passes it between Android components as a Parcelable. A parcel carries values without
 * names, so writeToParcel and Creator.createFromParcel must walk the fields in the same order.
 * Both the CREATOR field and the companion helper hand the reading to Creator.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Subscribed(
    @Json(name = "canaccess")
    var canaccess: Boolean? = null,
    @Json(name = "desc")
    var desc: String? = null,
    @Json(name = "end")
    var end: String? = null,
    @Json(name = "fulldesc")
    var fulldesc: String? = null,
    @Json(name = "pid")
    var pid: String? = null,
    @Json(name = "start")
    var start: String? = null,
    @Json(name = "deactivationdate")
    var deactivationdate: String? = null,
    @Json(name = "recursionstatus")
    var recursionstatus: String? = null,
    @Json(name = "accessforbiddencode")
    var accessforbiddenCode: String? = null,
    @Json(name = "accessforbiddenreason")
    var accessforbiddenReason: String? = null
) : Parcelable {

    /**
     * Writes canaccess first and then the nine strings in declaration order. Moving or adding a
     * write without the matching read in Creator shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Nullable boolean: presence flag, then the value
            canaccess?.let {
                // For example, canaccess = false writes 1 then 0, while null writes a single 0, so
                // the reader knows whether a second int follows.
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: writeInt(0)
            writeString(desc)
            writeString(end)
            writeString(fulldesc)
            writeString(pid)
            writeString(start)
            writeString(deactivationdate)
            writeString(recursionstatus)
            writeString(accessforbiddenCode)
            writeString(accessforbiddenReason)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Subscribed> {
        override fun createFromParcel(parcel: Parcel): Subscribed {
            // Arguments are positional and follow the write order: the presence int, then the
            // value int only when the flag is non-zero, then the strings.
            return Subscribed(
                parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Subscribed?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subscribed> = Creator()

        fun createFromParcel(parcel: Parcel): Subscribed = CREATOR.createFromParcel(parcel)
    }
}
