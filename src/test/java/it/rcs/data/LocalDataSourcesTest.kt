/*
 * Writes sample models through the app's local data sources under Robolectric and reads them back.
 * The checks confirm that nested trees survive being split into flat rows and rebuilt. setUp
 * initializes Paper and empties every Room table before each test, but it does not clear Paper
 * books. The issue and newspaper helpers build a tree with one edition whose code is always NZ.
 * They set the codes in apply after construction. Sources with suspend methods are driven with
 * runBlocking.
 */
package it.rcs.data

import android.app.Application
import org.robolectric.RuntimeEnvironment
import io.paperdb.Paper
import it.rcs.database.datasource.ArchivesLocalDataSource
import it.rcs.database.datasource.MenuLocalDataSource
import it.rcs.database.datasource.NewsstandLocalDataSource
import it.rcs.database.datasource.SavedItemLocalDataSource
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.Edition
import it.rcs.database.model.Issue
import it.rcs.database.model.Item
import it.rcs.database.model.Menu
import it.rcs.database.model.Newspaper
import it.rcs.database.model.Newsstand
import it.rcs.database.model.SavedItemLocal
import it.rcs.restapi.data.repository.SavedZipEtag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Room database and the Paper books the app opens, through its own data sources.
 */
@RunWith(RobolectricTestRunner::class)
class LocalDataSourcesTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Paper needs a context before any of its books is read or written.
        Paper.init(app)
        // Rows left over from an earlier test would break the single() calls and the list asserts
        // below.
        AppDatabase.getDBinstance(app).clearAllTables()
    }

    private fun issue(code: String) = Issue(issueDescription = "issue $code").apply { issue = code }

    private fun newspaper(code: String, vararg issues: String) = Newspaper(
        editions = listOf(Edition(description = "edition", issues = issues.map { issue(it) }).apply { edition = "NZ" })
    ).apply { newspaper = code }

    @Test
    fun newsstandTreeIsRebuiltFromTheFlatTables() = runBlocking {
        val source = NewsstandLocalDataSource(app)
        // The newsstand, its newspapers, editions and issues go in as one nested list.
        // getNewstandList must join them back into the same shape.
        source.insertNewsstandsDB(listOf(Newsstand(newspapers = listOf(newspaper("LL", "20240101", "20240102"))).apply { name = "Main" }))

        val newsstand = source.getNewstandList().single()
        assertEquals("Main", newsstand.name)
        val edition = newsstand.newspapers!!.single().editions!!.single()!!
        // Issues are compared as a list, so they must come back in the order they were inserted.
        assertEquals(listOf("20240101", "20240102"), edition.issues!!.map { it.issue })
        assertEquals("issue 20240101", edition.issues!![0].issueDescription)
    }

    @Test
    fun archiveIsKeptApartFromTheNewsstandAndLosesIssuesTheServerDropped() = runBlocking {
        // A newsstand issue goes in first, so the test can see that the archive writes leave it
        // alone.
        NewsstandLocalDataSource(app).insertNewsstandsDB(listOf(Newsstand(newspapers = listOf(newspaper("LL", "20240105"))).apply { name = "Main" }))
        val archive = ArchivesLocalDataSource(app)
        archive.insertArchivesDB(listOf(newspaper("LL", "20240101", "20240102")))

        val update = listOf(newspaper("LL", "20240102"))
        // The update is compared with what is already stored before it is written. 20240101 is
        // stored but absent from the update, and the asserts below expect it to be gone.
        archive.differenceObj(update)
        archive.insertArchivesDB(update)

        val newspapers = archive.getArchiveList()!!
        // Archive newspapers come back with fk_name Archive, apart from the Main newsstand's rows.
        assertEquals(listOf("Archive"), newspapers.map { it!!.fk_name })
        assertEquals(listOf("20240102"), newspapers.single()!!.editions!!.single()!!.issues!!.map { it.issue })
        // the newsstand's own issue is untouched
        assertEquals(1, NewsstandLocalDataSource(app).getNewstandList().single().newspapers!!.single().editions!!.single()!!.issues!!.size)
    }

    @Test
    fun menuItemsAreRegroupedUnderTheirMenu() = runBlocking {
        val source = MenuLocalDataSource(app)
        // Both menus hold an item with id 1, so items must be grouped by their menu and not by id
        // alone.
        source.insertMenusDB(listOf(
            Menu(name = "Main", id = 1, items = mutableListOf(Item(name = "Home", action = "open.home", id = 1))),
            Menu(name = "General", id = 2, items = mutableListOf(Item(name = "Settings", id = 1), Item(name = "Help", id = 2)))
        ))

        val menus = source.getMenuList().associateBy { it.name }
        assertEquals(listOf("Home"), menus["Main"]!!.items!!.map { it.name })
        // The General items are compared as a set, so their order is not checked.
        assertEquals(setOf("Settings", "Help"), menus["General"]!!.items!!.map { it.name }.toSet())
    }

    @Test
    fun savedItemIsFoundByItsPageUntilDeleted() {
        val source = SavedItemLocalDataSource(app)
        // The page is given as the Int 3, while itemExist takes it as the String "3". The lookup
        // must match the two.
        val page = SavedItemLocal("LL", "NZ", "20240101", 3)
        source.insertItem(page)

        assertTrue(source.itemExist("LL", "NZ", "20240101", "3"))
        // Page 0 is a different item, not a wildcard for the whole issue.
        assertFalse(source.itemExist("LL", "NZ", "20240101", "0"))
        source.deleteItem(page)
        assertFalse(source.itemExist("LL", "NZ", "20240101", "3"))
    }

    @Test
    fun zipEtagsAreStoredAndRemovedByFileName() {
        // Etags are kept by zip file name. Removing one name must leave the others in place.
        SavedZipEtag.saveEtag("assets.zip", "e1")
        SavedZipEtag.saveEtag("content.zip", "e2")
        SavedZipEtag.removeEtag("assets.zip")

        assertNull(SavedZipEtag.etag!!["assets.zip"])
        // Both the etag property and getEtag() must reflect the removal and the remaining entry.
        assertEquals("e2", SavedZipEtag.getEtag()!!["content.zip"])
    }
}
