/*
 * Shared string keys for push payloads, intent extras and local broadcast actions, used by the
 * push manager to route received and opened notifications.
 */
package it.rcs.de.utils.notifications

object FirebaseConstants {

  const val PUSH_EXTRA_NEWSPAPER = "newspaper"
  const val PUSH_EXTRA_EDITION = "edition"
  const val PUSH_EXTRA_ISSUE = "issue"
  const val PUSH_EXTRA_PAGE = "page"

  const val PUSH_EXTRA_URL = "url"
  const val PUSH_EXTRA_ZIP_URL = "urlzip"

  /**
   * Payload key whose value, compared with the four type strings below, picks the handling branch.
   */
  const val PUSH_EXTRA_TYPE = "type"
  const val PUSH_EXTRA_TYPE_SILENT = "silentDownload"
  const val PUSH_EXTRA_TYPE_FLIPPER = "openFlipper"
  const val PUSH_EXTRA_TYPE_EDITORIAL = "editorial"
  const val PUSH_EXTRA_TYPE_BREAKING = "breaking"


  const val PUSH_EXTRA_ID = "pushId"


  /**
   * The two RECEIVED values serve as broadcast actions, while PUSH_NORMAL_OPENED is a boolean
   * extra on opening intents.
   */
  const val PUSH_NORMAL_OPENED = "PUSH_NORMAL_OPENED"
  const val PUSH_NORMAL_RECEIVED = "PUSH_NORMAL_RECEIVED"
  const val PUSH_SILENT_RECEIVED = "PUSH_SILENT_RECEIVED"


  const val AIRSHIP_NAZIONALI_TAG = "nazionali"
  const val AIRSHIP_DEV_APP_KEY = "YOUR_AIRSHIP_DEV_APP_KEY"
  const val AIRSHIP_DEV_APP_SECRET = "YOUR_AIRSHIP_DEV_APP_SECRET"

  const val AIRSHIP_PROD_APP_KEY = "YOUR_AIRSHIP_PROD_APP_KEY"
  const val AIRSHIP_PROD_APP_SECRET = "YOUR_AIRSHIP_PROD_APP_SECRET"

}
