/*
 * Holds a record of eight properties that Moshi reads from JSON and that Android passes between
 * components as a Parcelable. writeToParcel and Creator.createFromParcel share one fixed field
 * order, and each nullable Int is preceded by a presence flag, so the two methods must always be
 * changed together. menu_name is excluded from JSON but still travels in the parcel.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Item (
    @Json(name = "visibility")
    var visibility: Int? = null,
    @Json(name = "name")
    var name: String = "",
    @Json(name = "icon")
    var item_icon: String? = null,
    @Json(name = "action")
    var action: String? = null,
    @Json(name = "id")
    var id: Int? = null,
    @Transient
    var menu_name: String = "",
    @Json(name = "visibility_name")
    var visibilityName: String? = null,
    @Json(name = "priority")
    var priority: Int? = null

): Parcelable {

    /**
     * Writes the fields in declaration order. A nullable Int becomes a single 0 flag when null, or
     * a 1 flag followed by its value, so visibility = 3 writes 1 then 3, while null writes only 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (visibility == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(visibility!!)
        }
        dest.writeString(name)
        dest.writeString(item_icon)
        dest.writeString(action)
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        // menu_name is written here even though Moshi skips it, so it survives a parcel round trip
        // but not a JSON one.
        dest.writeString(menu_name)
        dest.writeString(visibilityName)
        if (priority == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(priority!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            // Reads the fields back in exactly the order writeToParcel wrote them. Each flag read
            // decides whether a second readInt follows, so one reordered or missing read shifts
            // every later field. name and menu_name are asserted non-null because writeToParcel
            // always writes a non-null String for them.
            return Item(
                visibility = if (parcel.readInt() == 0) { null } else { parcel.readInt() },
                name = parcel.readString()!!,
                item_icon = parcel.readString(),
                action = parcel.readString(),
                id = if (parcel.readInt() == 0) { null } else { parcel.readInt() },
                menu_name = parcel.readString()!!,
                visibilityName = parcel.readString(),
                priority = if (parcel.readInt() == 0) { null } else { parcel.readInt() }
            )
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Item> = Creator()
    }
}
