/*
 * Holds four nullable newsletter strings that map to JSON keys of the same names. They are
 * flattened into a Parcel as four strings in a fixed order.
 */
package it.rcs.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Classe Modello per la Newsletter */
@JsonClass(generateAdapter = true)
data class Newsletter(
   @Json(name = "description") var description: String? = null,
   @Json(name = "id") var id: String? = null,
   @Json(name = "isActive") var isActive: String? = null,
   @Json(name = "name") var name: String? = null

) : Parcelable {
   /**
    * The order description, id, isActive, name must match the positional reads in
    * createFromParcel.
    */
   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(description)
      parcel.writeString(id)
      parcel.writeString(isActive)
      parcel.writeString(name)
   }

   override fun describeContents(): Int {
      return 0
   }

   companion object CREATOR : Parcelable.Creator<Newsletter> {
      /**
       * Reads the strings back by position, in the constructor's parameter order.
       */
      override fun createFromParcel(parcel: Parcel) = Newsletter(
         parcel.readString(),
         parcel.readString(),
         parcel.readString(),
         parcel.readString())
      override fun newArray(size: Int): Array<Newsletter?> {
         return arrayOfNulls(size)
      }
   }
}
