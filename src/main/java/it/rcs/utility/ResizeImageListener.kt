/*
 * Declares a single resize callback whose parameters all have defaults, so callers pass only what
 * they know.
 */
package it.rcs.utility

interface ResizeImageListener {
    fun resize(
        visible: Boolean = false,
        displayHeight: Int? = null,
        bottomBarHeight: Int? = null,
        topBarHeight: Int? = null,
        contenutoDelGiornoHeight: Int? = null,
        anteprima: Boolean = false
    )
}
