package it.rcs.utility

/**
 * The outcome of an operation: E is the error type, T the success type.
 */
interface ClickCallBackInterface<in E, in T> {
    fun onSuccess(value: T? = null)
    fun onError(value: E)
}
