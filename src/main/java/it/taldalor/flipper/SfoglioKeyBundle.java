/*
 * Gives each Intent extra and saved-state entry one string key. Sender and receiver read the same
 * getValue string, so they stay in step as long as both go through this enum rather than literals.
 */
package it.taldalor.flipper;

/**
 * Keys of the extras that FlipperBuilder hands to Flipper, and of Flipper's saved state.
 */
public enum SfoglioKeyBundle {

    INTENT_EXTRA_ENDPOINT("endpoint"),
    INTENT_EXTRA_DEPLOY("deploy"),
    INTENT_EXTRA_PARAMS("params"),
    INTENT_EXTRA_NEWSPAPER("newspaper"),
    INTENT_EXTRA_EDITION("edition"),
    INTENT_EXTRA_ISSUE("issue"),
    INTENT_EXTRA_PAGINA("pagina"),
    INTENT_EXTRA_SINGLE_PAGE("single_page"),
    INTENT_EXTRA_PREVIEW("preview"),
    INTENT_EXTRA_PAGINE_PRELOAD("pagine_preload"),
    INTENT_EXTRA_SEARCH_TEXT("search_text"),
    /**
     * This is the timone extra that FlipperBuilder sends.
     */
    INTENT_EXTRA_APP_TIMONE("app_timone"),
    INTENT_EXTRA_WITH_BOTTOM_MENU("with_bottom_menu"),
    INTENT_EXTRA_WITH_BOOKMARK("with_bookmark"),
    INTENT_EXTRA_WITH_SEARCH("with_search"),
    INTENT_EXTRA_WITH_THUMBNAILS("with_thumbnails"),
    INTENT_EXTRA_WITH_BUTTONSFOGLIO("with_button_sfoglio"),
    INTENT_EXTRA_WITH_SECTION("with_section"),
    INTENT_EXTRA_WITH_FABTHUMB("with_fab_thumb"),
    INTENT_EXTRA_WITH_FABTHUMB_WITH_SECTION("with_fab_thumb_with_section"),
    INTENT_EXTRA_WITH_BOTTOMSHEET_THUMB("with_bottom_sheet_thumb"),
    INTENT_EXTRA_ARG_TIMONE("arg_timone");

    /**
     * Each value must be unique: two constants with the same string would overwrite each other's
     * extra in the same Bundle.
     */
    private final String value;

    SfoglioKeyBundle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
