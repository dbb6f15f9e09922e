package it.rcs.utility.view.expandlinearlayout

/**
 * The state of one row of an expandable list: collapsed until the user opens it.
 */
class ExpandModel {
    var isExpanded: Boolean = false
}
