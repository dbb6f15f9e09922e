/*
 * Flattens a newsstand → newspaper → edition → issue tree into four tables and rebuilds it on
 * read. On insert, each child copies its parents' keys and the newsstand's updatedAt. On read,
 * rows are regrouped by comparing those copied keys. Inserts run synchronously on the caller's
 * thread, but reads must be called from a coroutine.
 */
package it.rcs.database.datasource

import android.app.Application
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.Edition
import it.rcs.database.model.Issue
import it.rcs.database.model.Newspaper
import it.rcs.database.model.Newsstand

class NewsstandLocalDataSource(application: Application) {
    private val appDatabase = AppDatabase.getDBinstance(application)

    fun insertNewsstandsDB(newsstand: List<Newsstand>) {
        // All inserts share one transaction, so an exception anywhere, including a null child
        // hitting !!, rolls back every row written in this call.
        appDatabase.runInTransaction {
            appDatabase.newsstandDao().insert(*newsstand.toTypedArray())
            newsstand.forEach { newsstand ->
                newsstand.newspapers?.forEach { newspaper ->
                    newspaper!!.fk_name = newsstand.name
                    newspaper.updatedAt = newsstand.updatedAt
                    appDatabase.newspaperDao().insert(newspaper)
                    newspaper.editions?.forEach { edition ->
                        edition!!.fk_name = newspaper.fk_name
                        edition.fk_newspaper = newspaper.newspaper
                        edition.updatedAt = newsstand.updatedAt
                        appDatabase.editionDao().insert(edition)
                        edition.issues?.forEach { issue ->
                            issue!!.fk_name = edition.fk_name
                            issue.fk_newspaper = edition.fk_newspaper
                            issue.fk_edition = edition.edition
                            issue.updatedAt = newsstand.updatedAt
                            appDatabase.issueDao().insert(issue)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads every row of all four tables up front, then links them with nested scans. The work
     * grows with the product of the level sizes, not with the depth of the tree.
     */
    suspend fun getNewstandList(): List<Newsstand> {
        val newsstands = appDatabase.newsstandDao().loadNewstandList()
        val newspapers = appDatabase.newspaperDao().loadAllNewspapers()
        val editions = appDatabase.editionDao().loadAllEditions()
        val issues = appDatabase.issueDao().loadAllIssues()
        // Rebuild the newsstand -> newspaper -> edition -> issue hierarchy from the flat tables
        newsstands.forEach { testata ->
            val testataNewspapers = ArrayList<Newspaper>()
            newspapers.forEach {
                if (it.fk_name.equals(testata.name))
                    testataNewspapers.add(it)
            }
            testata.newspapers = testataNewspapers
            testata.newspapers!!.forEach { newspaper ->
                if (newspaper != null) {
                    val newspaperEditions = ArrayList<Edition>()
                    editions.forEach {
                        // An edition must match both the newspaper value and the newsstand name,
                        // so the same newspaper under two newsstands keeps separate editions.
                        if (it.fk_newspaper.equals(newspaper.newspaper) && it.fk_name.equals(newspaper.fk_name))
                            newspaperEditions.add(it)
                    }
                    newspaper.editions = newspaperEditions
                }
                newspaper?.editions!!.forEach { edition ->
                    edition!!
                    val editionIssues = ArrayList<Issue>()
                    issues.forEach {
                        // Issues need all three keys to match, mirroring how insertNewsstandsDB
                        // filled fk_name, fk_newspaper and fk_edition.
                        if (it.fk_edition.equals(edition.edition) && it.fk_newspaper.equals(edition.fk_newspaper) && it.fk_name.equals(edition.fk_name))
                            editionIssues.add(it)
                    }
                    edition.issues = editionIssues
                }
            }
        }

        return newsstands
    }

}
