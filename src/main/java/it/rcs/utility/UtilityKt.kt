/*
 * Declares two compile-time double constants, exposed to Java through the UtilityKt class.
 */
@file:JvmName("UtilityKt")

package it.rcs.utility

const val HEIGHT_RATIO = 0.17
const val WIDTH_OFFSET = 0.04
