package it.rcs

import org.junit.After

/** The base of the tests that launch the app's activities (AppStart.launch): each test ends them as it ends. */
abstract class AppTest {

    @After
    fun endTheApp() = AppStart.end()
}
