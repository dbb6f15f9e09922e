/*
 * Holds a section index and derives display text from it: each setIndex value is mapped by
 * LiveData, so index 3 gives "Hello world from section: 3".
 */
package it.rcs.de.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {

    private val _index = MutableLiveData<Int>()
    val text: LiveData<String> = Transformations.map(_index) {
        "Hello world from section: $it"
    }
    fun setIndex(index: Int) {
        // Uses value rather than postValue, so this must be called on the main thread.
        _index.value = index
    }
}
