/*
 * Keeps originals data in one Paper book under two keys: the current Contenuto and a per-year
 * archive list. Each write replaces the previous value under its key.
 */
package it.rcs.database.datasource

import io.paperdb.Paper
import it.rcs.database.model.Contenuto
import it.rcs.database.model.ContenutoArchiveYear

class OriginalsLocalDataSource {
  fun insertOriginalsItem(contenuto: Contenuto) {
    Paper.book("originals").write("extrai", contenuto)
  }

  fun getOriginalsItems(): Contenuto {
    return try {
      // Any failure, whether a read error or a null result hitting !!, is caught and becomes an
      // empty Contenuto.
      Paper.book("originals").read("extrai", Contenuto())!!
    } catch (e: Exception) {
      Contenuto()
    }
  }

  fun saveOriginalsArchive(response: java.util.ArrayList<ContenutoArchiveYear>) {
    Paper.book("originals").write("archive", response)
  }

  /**
   * Gives an empty list when nothing is saved, but unlike getOriginalsItems lets read errors propagate.
   */
  fun getOriginalsArchive(): java.util.ArrayList<ContenutoArchiveYear> {
    return Paper.book("originals").read("archive", java.util.ArrayList<ContenutoArchiveYear>())
  }
}
