/*
 * Lets a Fragment fetch a ViewModel of a reified type scoped to itself.
 */
package it.rcs.de.utils.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

inline fun <reified T : ViewModel> Fragment.getViewModel() =
  ViewModelProviders.of(this).get(T::class.java)
