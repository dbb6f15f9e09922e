/*
 * Persists the archive as rows in the shared newspaper, edition and issue tables and rebuilds the
 * nested objects from them. insertArchivesDB walks the tree top-down, stamps every row with the
 * ARCHIVE tag and copies each parent's key and update time into its children. differenceObj prunes
 * stored archive issues that a new list no longer holds. getArchiveList reads all three tables
 * back and reattaches children by matching keys, so the fk_* fields set on insert are what both of
 * these later calls depend on.
 */
package it.rcs.database.datasource

import android.app.Application
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.Edition
import it.rcs.database.model.Issue
import it.rcs.database.model.Newspaper

/**
 * The archive's newspaper -> edition -> issue tree, kept in the newsstand tables under the
 * fk_name "Archive".
 */
class ArchivesLocalDataSource(application: Application) {
    private val appDatabase = AppDatabase.getDBinstance(application)

    /**
     * Runs in one transaction, so any exception, such as a null edition reaching the !! below,
     * rolls back every row of this call; a row whose key already exists is replaced.
     */
    fun insertArchivesDB(newspapers: List<Newspaper>) {
        appDatabase.runInTransaction {
            newspapers.forEach { newspaper ->
                newspaper.fk_name = ARCHIVE
                appDatabase.newspaperDao().insert(newspaper)
                newspaper.editions?.forEach { edition ->
                    edition!!.fk_name = ARCHIVE
                    edition.fk_newspaper = newspaper.newspaper
                    // Editions and issues take the newspaper's update time, not their own, so all
                    // rows under one newspaper share it.
                    edition.updatedAt = newspaper.updatedAt
                    appDatabase.editionDao().insert(edition)
                    edition.issues?.forEach { issue ->
                        issue.fk_name = ARCHIVE
                        issue.fk_newspaper = edition.fk_newspaper
                        issue.fk_edition = edition.edition
                        issue.updatedAt = newspaper.updatedAt
                        appDatabase.issueDao().insert(issue)
                    }
                }
            }
        }
    }

    /**
     * Deletes the stored archive issues that the new list no longer holds.
     */
    suspend fun differenceObj(newspapers: List<Newspaper>) {
        // Holds keys of the issues still present, such as "A/B/C". An empty input list leaves this
        // empty, and every stored archive issue is then deleted.
        val kept = HashSet<String>()
        newspapers.forEach { newspaper ->
            newspaper.editions?.forEach { edition ->
                edition?.issues?.forEach { kept.add(key(newspaper.newspaper, edition.edition, it.issue)) }
            }
        }
        // Reads every issue, other fk_name values included, and filters in memory. It then deletes
        // one row at a time, outside any transaction.
        appDatabase.issueDao().loadAllIssues()
            .filter { it.fk_name == ARCHIVE && !kept.contains(key(it.fk_newspaper, it.fk_edition, it.issue)) }
            .forEach { appDatabase.issueDao().deleteIssue(ARCHIVE, it.fk_newspaper, it.fk_edition, it.issue) }
    }

    /**
     * Children keep the query order, so editions come sorted by their order column and issues by
     * issue code. The list is empty, never null, when nothing is stored.
     */
    suspend fun getArchiveList(): List<Newspaper?>? {
        val newspapers = appDatabase.newspaperDao().loadAllNewspapers().filter { it.fk_name == ARCHIVE }
        val editions = appDatabase.editionDao().loadAllEditions().filter { it.fk_name == ARCHIVE }
        val issues = appDatabase.issueDao().loadAllIssues().filter { it.fk_name == ARCHIVE }
        newspapers.forEach { newspaper ->
            newspaper.editions = editions.filter { it.fk_newspaper == newspaper.newspaper }
            newspaper.editions!!.forEach { edition ->
                edition!!.issues = issues.filter { it.fk_newspaper == edition.fk_newspaper && it.fk_edition == edition.edition }
            }
        }
        return newspapers
    }

    private fun key(newspaper: String, edition: String, issue: String) = "$newspaper/$edition/$issue"

    companion object {
        const val ARCHIVE = "Archive"
    }
}
