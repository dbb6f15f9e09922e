/*
 * Stores content, the home press review and the yearly archive list in Paper's "contenuto" book,
 * each under its own fixed key, and reads them back. Each write replaces whatever was stored under
 * that key. The content and press-review reads return a new default object when the key is absent
 * or reading throws. The archive read returns null instead.
 */
package it.rcs.database.datasource

import io.paperdb.Paper

import it.rcs.database.model.Contenuto
import it.rcs.database.model.ContenutoArchiveYear
import it.rcs.database.model.HomeRassegna

class ContenutoLocalDataSource {
    fun insertContenutosDB(contenuto: Contenuto) {
        Paper.book("contenuto").write("extrai", contenuto)
    }

    fun getContenuto(): Contenuto {
        return try {
            Paper.book("contenuto").read("extrai", Contenuto())
        } catch (e: Exception) {
            Contenuto()
        }
    }

    fun insertHomeRassegnaDB(hr: HomeRassegna) {
        Paper.book("contenuto").write("homerassegna", hr)
    }

    fun getHomeRassegna(): HomeRassegna {
        return try {
            Paper.book("contenuto").read("homerassegna", HomeRassegna())
        } catch (e: Exception) {
            HomeRassegna()
        }
    }

    fun saveContenutoArchive(response: ArrayList<ContenutoArchiveYear>) {
        Paper.book("contenuto").write("archive", response)
    }

    fun getContenutoArchive(): List<ContenutoArchiveYear>? {
        return try {
            // Returns null both when the key was never written and when reading throws, so callers
            // cannot tell the two apart.
            Paper.book("contenuto").read<ArrayList<ContenutoArchiveYear>>("archive")
        } catch (e: Exception) {
            null
        }
    }
}
