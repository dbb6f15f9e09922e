/*
 * Holds the parameters of a search request, which Moshi serialises under the names in the @Json
 * annotations and Android passes between components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the eleven fields in the same order and format, because a
 * Parcel carries no field names.
 */
package it.rcs.database.model.search

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchRequestBody(
    @Json(name = "keywords")
    var keywords: String? = null,

    @Json(name = "startArticle")
    var startArticle: Int? = 0,

    @Json(name = "numArticles")
    var numArticles: Int? = 10,

    @Json(name = "dateFrom")
    var dateFrom: String? = null,

    @Json(name = "dateTo")
    var dateTo: String? = null,

    @Json(name = "filterMeta")
    var filterMeta: String = "(TESTATA = \"CORSERA\") AND (SUPPLEMENTO \"La Lettura\")",

    @Json(name = "deletedItem")
    var deletedItem: List<String>? = null,

    @Json(name = "numeroRisultati")
    var numeroRisultati: String? = null,

    @Json(name = "data")
    var data: String? = null,

    @Json(name = "orderBy")
    var orderBy: String? = null,

    var paramsForSaved: ArrayList<String>? = null

): Parcelable{

    override fun describeContents(): Int = 0

    /**
     * The write order here is the read order in createFromParcel, so adding or moving a field
     * means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(keywords)
            // nullable ints are written as a presence flag followed by the value
            val startArticle = startArticle
            if (startArticle == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // For startArticle = 5 the parcel gets 1 then 5, while null gets just 0; the
                // reader's flag check decides whether a second int follows.
                writeInt(startArticle)
            }
            val numArticles = numArticles
            if (numArticles == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(numArticles)
            }
            writeString(dateFrom)
            writeString(dateTo)
            // filterMeta is declared non-null, which is what lets createFromParcel read it back
            // with !!.
            writeString(filterMeta)
            // A null list written here comes back from createStringArrayList as null, not as an
            // empty list.
            writeStringList(deletedItem)
            writeString(numeroRisultati)
            writeString(data)
            writeString(orderBy)
            writeStringList(paramsForSaved)
        }
    }

    class Creator : Parcelable.Creator<SearchRequestBody> {
        override fun createFromParcel(parcel: Parcel): SearchRequestBody {
            // Arguments follow the constructor's positional order, which matches the write order;
            // each inline readInt() == 0 consumes the presence flag before the optional value.
            return SearchRequestBody(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<SearchRequestBody?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRequestBody> = Creator()
    }

}
