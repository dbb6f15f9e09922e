package it.rcs.database

/**
 * Callback of an asynchronous database operation.
 */
interface OperationInterface<T, E> {
    fun onCompleted(response: T?)
    fun onError(throwable: E)
}
