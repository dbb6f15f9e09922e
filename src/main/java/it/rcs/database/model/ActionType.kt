package it.rcs.database.model

/**
 * The action of a promo box offer (BoxPromoAction.type).
 */
enum class ActionType(val type: String) {
    OPEN_ISSUE("open_issue"),
    OPEN_URL("open_url"),
    BUY_OFFER("buy_offer")
}
