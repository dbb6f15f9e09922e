/*
 * Issue table access. It offers a blocking insert that replaces on key conflict, a blocking
 * update, and a blocking single-issue lookup. It also has suspend deletes, a suspend full load,
 * and a LiveData query for the issues of one edition.
 */
package it.rcs.database.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import it.rcs.database.model.Issue

@Dao
interface IssueDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(issue: Issue)

    @Update
    fun update(issue: Issue)

    /**
     * Removes every issue under one fk_name, for example all "Archive" rows.
     */
    @Query("DELETE FROM issues_table WHERE fk_name = :fk_name")
    suspend fun deleteAllIssues(fk_name: String)

    /**
     * Removes a single issue, matched on all four keys, as differenceObj does for each stale
     * archive issue.
     */
    @Query("DELETE FROM issues_table WHERE fk_name = :fk_name AND fk_newspaper = :fk_newspaper AND fk_edition = :fk_edition  AND issue = :issue")
    suspend fun deleteIssue(fk_name: String, fk_newspaper: String, fk_edition: String, issue: String)

    @Query("SELECT * FROM issues_table ORDER BY fk_newspaper, fk_edition, issue ASC")
    suspend fun loadAllIssues(): List<Issue>

    /**
     * The LiveData emits again whenever issues_table changes; within one edition, the rows come
     * sorted by issue code.
     */
    @Query("SELECT * FROM issues_table WHERE fk_newspaper = :fk_newspaper AND fk_edition = :fk_edition ORDER BY fk_newspaper, fk_edition, issue ASC")
    fun getIssuesByEdition(fk_newspaper: String, fk_edition: String): LiveData<List<Issue>>

    /**
     * Blocking lookup, null when no row matches.
     */
    @Query("SELECT * FROM issues_table WHERE fk_newspaper = :fk_newspaper AND fk_edition = :fk_edition  AND issue = :issue")
    fun getIssue(fk_newspaper: String, fk_edition: String, issue: String): Issue?
}
