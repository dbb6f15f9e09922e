/*
 * Sends a purchase record to the repository's device-buy call on an IO coroutine tied to this view
 * model's lifetime, then switches to the main thread and reports the outcome through the
 * callback's onSuccess or onError.
 */
package it.rcs.sharedrcs.inappbilling

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.load.HttpException

import it.rcs.restapi.data.repository.PurchaseSaveRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseViewModel(application: Application) : AndroidViewModel(application) {

    private val purchaseSaveRepository = PurchaseSaveRepository.getInstance(application)

    fun callSavePurchase(marketplace_code : String, hash :String, signed_data :String ,signature :String ,callback: PurchaseSavingInterface) {

        // Because the coroutine runs in viewModelScope, clearing the view model cancels it, and
        // then no callback is made; the IO dispatcher keeps the repository call off the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            val purchaseSaveResponse = purchaseSaveRepository.callDeviceBuy(marketplace_code, hash, signed_data ,signature)
            // The callback always runs on the main thread, so implementers may touch views; a
            // failed response prints its status code before onError.
            withContext(Dispatchers.Main) {
                try {
                    if (purchaseSaveResponse.isSuccessful()) {
                        callback.onSuccess()
                    } else {
                        print("Error: " + purchaseSaveResponse.code())
                        callback.onError()
                    }
                } catch (e: HttpException) {
                    print("Exception " + e.message)
                    callback.onError()
                } catch (t: Throwable) {
                    print("Ooops: Something else went wrong")
                    callback.onError()
                }
            }
        }

    }
}
