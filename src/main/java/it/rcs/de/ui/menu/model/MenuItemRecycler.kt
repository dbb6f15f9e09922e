/*
 * Mutable holder for a menu row's description, edition and checked state.
 */
package it.rcs.de.ui.menu.model

data class MenuItemRecycler(var description: String? = null,
                            var edition: String? = null,
                            var checked: Boolean = false)
