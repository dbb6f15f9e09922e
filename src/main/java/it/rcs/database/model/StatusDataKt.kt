/*
 * Declares two date pattern constants, one with weekday and zone offset and one day/month/year,
 * under the StatusDataKt facade.
 */
@file:JvmName("StatusDataKt")

package it.rcs.database.model

const val formatDateIn = "EEE, dd MMM yyyy HH:mm:ss Z"
const val formatDateOut = "dd/MM/yyyy"
