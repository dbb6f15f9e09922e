/*
 * Drives NetworkBoundResource through Store, a small in-memory subclass, and checks the Resource
 * it ends on in each branch. Store holds the stored value, decides on fetching by a fixed flag,
 * counts network calls and runs the lambda it is given. result runs build() under runBlocking and
 * reads the LiveData's current value, so each branch must have set that value by the time build
 * returns.
 */
package it.rcs.data

import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.utils.Resource
import it.rcs.utility.extensions.Status
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.io.IOException

/**
 * The branches every repository rests on: fresh from the network, served from the store, failed.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkBoundResourceTest {

    private class Store(var stored: String?, val fetch: Boolean, val call: suspend () -> Response<String>) :
        NetworkBoundResource<String, String>() {
        /**
         * Counts createCall runs, so a test can prove the network was never asked.
         */
        var calls = 0
        override fun shouldFetch(data: String?) = fetch
        override suspend fun createCall(): Response<String> { calls++; return call() }
        override suspend fun loadFromDb() = stored
        /**
         * Overwriting stored is how the tests see whether a network answer was saved.
         */
        override suspend fun saveCallResult(item: String) { stored = item }
    }

    /**
     * value!! fails the test if build leaves the LiveData without a value.
     */
    private fun Store.result(): Resource<String> = runBlocking { build().asLiveData().value!! }

    @Test
    fun freshAnswerIsStoredThenServedFromTheStore() {
        val store = Store("old", true) { Response.success("new") }
        val resource = store.result()

        assertEquals(Status.SUCCESS, resource.status)
        assertEquals("new", resource.data)
        // Both the Resource and the store hold the network's answer afterwards.
        assertEquals("new", store.stored)
    }

    @Test
    fun storedValueIsServedWithoutCallingWhenNoFetchIsNeeded() {
        val store = Store("old", false) { Response.success("new") }
        // fetch is false, so shouldFetch refuses and only loadFromDb supplies the data.
        val resource = store.result()

        assertEquals(Status.SUCCESS, resource.status)
        assertEquals("old", resource.data)
        assertEquals(0, store.calls)
    }

    @Test
    fun errorAnswerBecomesAnErrorAndLeavesTheStore() {
        val store = Store("old", true) { Response.error(500, "server down".toResponseBody("text/plain".toMediaType())) }
        val resource = store.result()

        assertEquals(Status.ERROR, resource.status)
        // The message is the error body's text. data stays null even though the store still holds
        // old.
        assertEquals("server down", resource.message)
        assertNull(resource.data)
        assertEquals("old", store.stored)
    }

    @Test
    fun failedCallBecomesAnError() {
        val store = Store("old", true) { throw IOException("offline") }
        val resource = store.result()

        assertEquals(Status.ERROR, resource.status)
        // The exception thrown by the call is caught, and its message becomes the Resource's
        // message.
        assertEquals("offline", resource.message)
    }
}
