/*
 * Hook for back navigation, which LoginActivity handles the same way as the back button.
 */
package it.rcs.de.ui.login

interface LoginClickCallBack  {
    fun handleBackStack()
}
