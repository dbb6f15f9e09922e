/*
 * Immutable value that ConfigurationDB writes and reads as one bookmarks row, with the three codes
 * as the row's key.
 */
package it.taldalor.db.models;

/**
 * The one bookmark kept for an issue: its 1-based page.
 */
public class Bookmark {

    private final String newspaper;
    private final String edition;
    private final String issue;
    /**
     * 1-based, so a pager index is page - 1.
     */
    private final int page;

    public Bookmark(String newspaper, String edition, String issue, int page) {
        this.newspaper = newspaper;
        this.edition = edition;
        this.issue = issue;
        this.page = page;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public String getIssue() {
        return issue;
    }

    public int getPage() {
        return page;
    }
}
