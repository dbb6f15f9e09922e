/*
 * Loads the menu options from the repository and exposes them as observable data wrapped in
 * Resource. Each refresh detaches the previous source from the mediator, gets a new LiveData from
 * the repository on the IO dispatcher and attaches it. As a result, menuList only reflects the
 * latest request.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.rcs.database.model.Menus
import it.rcs.restapi.data.repository.MenuRepository
import it.rcs.restapi.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel(application: Application) : AndroidViewModel(application) {

    private val menuRepository = MenuRepository.getInstance(application)

    var _menuList = MediatorLiveData<Resource<Menus>>()

    private var sourceList: LiveData<Resource<Menus>> = MutableLiveData<Resource<Menus>>()


    val menuList: LiveData<Resource<Menus>>
        get() = _menuList


    fun refreshMenu() = getMenus()

    private fun getMenus() = viewModelScope.launch(Dispatchers.Main) {

        _menuList.removeSource(sourceList)

        withContext(Dispatchers.IO) {
            sourceList = menuRepository.getMenuOptions()
        }

        // Attaching happens back on Main after the IO switch, because MediatorLiveData.addSource
        // must be called on the main thread.
        _menuList.addSource(sourceList, _menuList::setValue)

    }


}
