/*
 * Parses sample JSON into the app's response models with a plain Moshi instance and checks the
 * mapped fields. It then feeds a parsed service list into AppSession and reads back the settings
 * it derives. The callResponse helper builds the parameterized CallResponse<T> type, so a single
 * adapter call handles each envelope. The tests share nothing but the moshi instance and
 * AppSession's own storage.
 */
package it.rcs.data

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import it.rcs.database.model.Archives
import it.rcs.database.model.Notifications
import it.rcs.database.model.PersonalArchive
import it.rcs.database.model.Service
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.source.api.response.CallResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The JSON the app reads, through its own Moshi adapters, and the configuration it takes from it.
 */
@RunWith(RobolectricTestRunner::class)
class JsonAndSessionTest {

    /**
     * No adapters are added to the builder, so every model here parses through whatever adapters
     * Moshi finds for it by itself.
     */
    private val moshi = Moshi.Builder().build()

    /**
     * CallResponse<T>::class cannot carry T, so the model class is wrapped in a runtime
     * parameterized type. The !! fails the test at once if the parse yields null.
     */
    private fun <T> callResponse(data: Class<T>, json: String): CallResponse<T> =
        moshi.adapter<CallResponse<T>>(Types.newParameterizedType(CallResponse::class.java, data)).fromJson(json)!!

    @Test
    fun archiveEnvelopeGivesTheNewspaperTree() {
        val response = callResponse(Archives::class.java, """{"status":"OK","result":{"code":"0","data":{"archives":[
            {"name":"Archive","newspapers":[{"newspaper":"LL","description":"Daily","editions":[
              {"edition":"NZ","description":"National","issues":[{"issue":"20240101","cover_high":"c.jpg","is_preview":false}]}]}]}]}}}""")

        // Every level of the tree is nullable in the model, so each !! turns a missing level into
        // an exception instead of a silent pass.
        val newspaper = response.result!!.data!!.archives!![0]!!.newspapers!![0]!!
        assertEquals("LL", newspaper.newspaper)
        val issue = newspaper.editions!![0]!!.issues!![0]
        assertEquals("20240101", issue.issue)
        // The JSON key cover_high must reach the camelCase property coverHigh, so the model maps
        // that name.
        assertEquals("c.jpg", issue.coverHigh)
    }

    @Test
    fun notificationCarriesWhatItOpens() {
        val response = callResponse(Notifications::class.java, """{"status":"OK","result":{"data":{"notifications":[
            {"id":7,"type":"openFlipper","message":"New issue","payload":{"newspaper":"LL","edition":"NZ","issue":"20240101","page":"3"}}]}}}""")

        val notification = response.result!!.data!!.notifications!!.single()
        assertEquals("openFlipper", notification.type)
        assertEquals("3", notification.payload!!.page)
    }

    @Test
    fun personalArchiveItemGetsAKeyFromWhatItNames() {
        val adapter = moshi.adapter(PersonalArchive::class.java)
        val items = adapter.fromJson("""{"saved_items":[{"newspaper":"LL","edition":"NZ","issue":"20240101","page":"2","type":"page"},
            {"newspaper":"LL","edition":"NZ","issue":"20240101"}]}""")!!.savedItems!!

        // The key joins newspaper, edition, issue and page with dashes. The second item has no
        // page, so it gets 0, as in LL-NZ-20240101-0.
        assertEquals(listOf("LL-NZ-20240101-2", "LL-NZ-20240101-0"), items.map { it.primaryCode })
        // downloaded is absent from the JSON and still comes out false.
        assertFalse(items[0].downloaded)
    }

    /**
     * An item without issue must fail the whole parse, rather than produce an item whose issue is
     * null.
     */
    @Test(expected = JsonDataException::class)
    fun personalArchiveItemWithoutIssueIsRejected() {
        moshi.adapter(PersonalArchive::class.java).fromJson("""{"saved_items":[{"newspaper":"LL","edition":"NZ"}]}""")
    }

    @Test
    fun servicesFillTheConfiguration() {
        val services = moshi.adapter<List<Service>>(Types.newParameterizedType(List::class.java, Service::class.java))
            .fromJson("""[{"name":"urlFeed","url":"http://localhost:8976/cfg/feed.json"},{"name":"showAdv","url":"true"},
                {"name":"tooltipTemiShowDaysInterval","url":"3"},{"name":"endpointCookies","url":"http://localhost:8976/cookies/"}]""")!!

        // The two calls are separate steps, and the asserts depend on their order:
        // saveServiceResponse stores the list, and only loadServicesValues fills AppSession's
        // properties from it.
        AppSession.saveServiceResponse(services)
        AppSession.loadServicesValues()

        assertEquals("http://localhost:8976/cfg/feed.json", AppSession.urlFeed)
        // Each service carries its value in url whatever its kind. The string true becomes a
        // Boolean and 3 becomes an Int, and the endpointCookies entry lands in a property with a
        // different name.
        assertEquals(true, AppSession.showAdv())
        assertEquals(3, AppSession.tooltipTemiShowDaysInterval)
        assertEquals("http://localhost:8976/cookies/", AppSession.endpointCorriereCookies)
    }
}
