/*
 * Codes the device status view model returns through its callbacks.
 */
package it.rcs.de.ui.viewmodel

const val BINDING_LIMIT_EXCEEDED  = "BINDING_LIMIT_EXCEEDED"
const val ERROR_ACCESS_DEVICE  = "532"
