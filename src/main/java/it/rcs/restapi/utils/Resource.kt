/*
 * Data holder pairing a Status with optional data and an error message, built through companion
 * factories so each status gets a consistent combination of fields.
 */
package it.rcs.restapi.utils

import com.squareup.moshi.JsonClass
import it.rcs.utility.extensions.Status

@JsonClass(generateAdapter = true)
data class Resource<ResultType>(
    var status: Status,
    var data: ResultType? = null,
    var message: String? = null
) {

    companion object {
        /**
         * Success results leave the message null.
         */
        fun <ResultType> success(data: ResultType): Resource<ResultType> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <ResultType> loading(data: ResultType): Resource<ResultType> {
            return Resource(Status.LOADING, data, null)
        }

        fun <ResultType> justLoading(): Resource<ResultType> {
            return Resource(Status.LOADING, null, null)
        }

        /**
         * Error results never carry data, only the possibly null message.
         */
        fun <ResultType> error(message: String?): Resource<ResultType> {
            return Resource(Status.ERROR, null, message)
        }
    }
}
