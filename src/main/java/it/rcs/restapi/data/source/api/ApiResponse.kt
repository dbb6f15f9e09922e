package it.rcs.restapi.data.source.api

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Utilizzata per confrontare in modo semplice la risposta del web service alla chiamata di una API.
 */
@Suppress("unused")
sealed class ApiResponse<T> {

    companion object {
        fun <T> create(
            error: Throwable,
        ): ApiErrorResponse<T> = ApiErrorResponse(error.message ?: "unknown error")

        fun <T> create(
            response: Response<T>,
        ): ApiResponse<T> = if (response.isSuccessful) {
            val body = response.body()
            // Empty body
            if (body == null || response.code() == 204) {
                ApiEmptyResponse()
            } else {
                ApiSuccessResponse(
                        body = body,
                        next = response.headers()["link"]
                )
            }
        } else {
            val msg = response.errorBody()?.string()
            // An empty or missing error body falls back to the HTTP status message, and the fixed
            // text covers any remaining null.
            val errorMsg = if (msg.isNullOrEmpty()) {
                response.message()
            } else {
                msg
            }
            ApiErrorResponse(errorMsg ?: "unknown error")
        }
    }
}

/**
 * A 2xx answer with no body, or a 204.
 */
class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T, val next: String?) : ApiResponse<T>()

data class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()
