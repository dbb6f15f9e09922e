/*
 * Extension helpers that feed LiveData values and Resource results to callbacks; null LiveData
 * values are dropped, and a Resource's data reaches the callback only once its status is not
 * loading.
 */
package it.rcs.restapi.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import it.rcs.restapi.utils.Resource
import it.rcs.utility.view.CompleteRecyclerView

fun <T> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer<T> {
        it?.let(observer)
    })
}

fun <ResultType> Resource<ResultType>.load(list: CompleteRecyclerView, f: (data: ResultType?) -> Unit) {
    list.showState(status)
    load(f)
}

fun <ResultType> Resource<ResultType>.load(f: (data: ResultType?) -> Unit) {
    if (!status.isLoading())
        f(data)
}
