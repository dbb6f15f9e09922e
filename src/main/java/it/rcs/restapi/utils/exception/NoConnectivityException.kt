/*
 * An IOException whose message is always the same fixed text.
 */
package it.rcs.restapi.utils.exception

import java.io.IOException

class NoConnectivityException : IOException() {
    override val message: String
        get() = "No connectivity exception"
}
