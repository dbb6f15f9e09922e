package it.rcs.database.datasource

import io.paperdb.Paper
import it.rcs.database.model.BoxPromo

/**
 * Only the last promo box is kept, and each write replaces it.
 */
class BoxPromoLocalDataSource {
    fun insertBoxPromoDB(boxPromo: BoxPromo) {
        Paper.book("boxpromo").write("boxpromo", boxPromo)
    }

    fun getBoxPromo(): BoxPromo? {
        return try {
            Paper.book("boxpromo").read<BoxPromo>("boxpromo")
        } catch (e: Exception) {
            null
        }
    }
}
