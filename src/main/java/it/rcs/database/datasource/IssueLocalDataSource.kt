/*
 * Wraps the issue DAO so each call returns at once and does its database work in a new coroutine
 * on the IO dispatcher. A lookup hands its row to the OperationInterface callback, and each update
 * writes the whole Issue back.
 */
package it.rcs.database.datasource

import android.app.Application
import it.rcs.database.OperationInterface
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.Issue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IssueLocalDataSource(application: Application) {
    private val appDatabase = AppDatabase.getDBinstance(application)

    fun getIssueFromDB(newspaper: String, edition: String, issue: String, issueInterface: OperationInterface<Issue, Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            val uscita = appDatabase.issueDao().getIssue(newspaper,edition,issue)
            // onCompleted runs on the IO thread that ran the query, so a caller that touches UI
            // must switch threads itself.
            issueInterface.onCompleted(uscita)
        }
    }

    fun updateBookmark(issue: Issue) {
        CoroutineScope(Dispatchers.IO).launch {
            appDatabase.issueDao().update(issue)
        }
    }

    fun updateDownloaded(issue: Issue) {
        CoroutineScope(Dispatchers.IO).launch {
            appDatabase.issueDao().update(issue)
        }
    }

}
