/*
 * Carries a nullable list of nullable Menu values, read from JSON under the key menus and passed
 * through a Parcel with a flag int ahead of each nullable value.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Menus(
    @Json(name = "menus")
    var menus: List<Menu?>? = null
) : Parcelable {
    /**
     * Example layout for the list [a, null]: 1, 2, 1, then a's own fields, then 0;
     * createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (menus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(menus!!.size)
            menus!!.forEach {
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Menus> {


        override fun createFromParcel(parcel: Parcel): Menus {
            val nullable = parcel.readInt()
            val menus = if (nullable != 0) {
                val size = parcel.readInt()
                // A zero flag yields a null slot without reading further, which keeps the parcel
                // position aligned for the next element.
                List<Menu?>(size) {
                    val item = parcel.readInt()
                    if (item == 0) null
                    else Menu.CREATOR.createFromParcel(parcel)
                }
            } else null
            return Menus(menus)
        }

        override fun newArray(size: Int): Array<Menus?> {
            return arrayOfNulls(size)
        }


    }
}
