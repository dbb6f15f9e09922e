/*
 * Wraps an operation's outcome as success with data, failure with its exception, or loading with
 * data; toString gives a tagged form, e.g. Loading[data=5].
 */
package it.rcs.restapi.data

sealed class Result<out T> {

    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    data class Loading<out T>(val data: T): Result<T>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is Loading<*> -> "Loading[data=$data]"
        }
    }

}
