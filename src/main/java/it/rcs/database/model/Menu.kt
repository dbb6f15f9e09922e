/*
 * Holds a named record with an optional label, an optional id and an optional list of Item, which
 * Moshi reads from JSON and Android passes between components as a Parcelable. The parcel layout
 * writes the list inline: a presence flag, the count, then for each entry a flag followed by the
 * fields Item.writeToParcel writes. Creator reads them back in the same order through
 * Item.CREATOR.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Menu(
    @Json(name = "name")
    var name: String = "",
    @Json(name = "label")
    var label: String? = null,
    @Json(name = "id")
    var id: Int? = null,
    @Json(name = "items")
    var items: MutableList<Item>? = null
): Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(label)
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        // A null list writes only 0, while an empty list writes 1 and then a count of 0, so the
        // two cases stay distinct after a round trip.
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items!!.size)
            items?.forEach {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    // The Item fields are written without a class name, so reading must call
                    // Item.CREATOR directly rather than a generic readParcelable.
                    it.writeToParcel(dest, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Menu> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Menu {
            return Menu(
                name = parcel.readString()!!,
                label = parcel.readString(),
                id = if (parcel.readInt() == 0) { null } else { parcel.readInt() },
                // Entries written as null are restored as null
                items = if (parcel.readInt() == 0) { null } else { MutableList(parcel.readInt()) {
                    // MutableList(n) runs this lambda once per index, in order, so each entry's
                    // flag and fields are consumed from the parcel one after another.
                    if (parcel.readInt() == 0) { null } else { Item.CREATOR.createFromParcel(parcel) }
                } as MutableList<Item> }
            )
        }

        override fun newArray(size: Int): Array<Menu?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Menu> = Creator()
    }

}
