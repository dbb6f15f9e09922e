/*
 * String keys for the login screen: ACTION values tag its fragments and, stored under
 * EXTRA_LOGIN_ACTION, choose which fragment stack onCreate rebuilds.
 */
@file:JvmName("LoginActivityKt")

package it.rcs.de.ui.login

const val ACTION_LOGIN: String = "action.login"
const val ACTION_LOGIN_RECUPERA_PASS: String = "action.recuperapass"
const val ACTION_LOGIN_RECUPERA_PASS_DONE: String = "action.recuperapassdone"
const val ACTION_LOGIN_REGISTRATION: String = "open.registrati"

const val EXTRA_LOGIN_ACTION : String = "loginaction"


const val PROCEED_FINISH = "finish"

/**
 * Tag given to the main login fragment when back navigation swaps it in.
 */
const val CURRENT_STEP_LOGIN = "login"
const val CURRENT_STEP_REGISTER = "register"
const val CURRENT_STEP_GETDATA = "getdata"
const val CURRENT_STEP_SUBSCRIBE_AND_UPDATE = "subscribeupdate"
