package it.taldalor.db.models;

/**
 * One search hit inside an issue: the article's headline and text, and its 1-based page.
 */
public class Favorite {

    private final int articleId;
    private final int page;
    private final String headline;
    private final String text;

    public Favorite(int articleId, int page, String headline, String text) {
        this.articleId = articleId;
        this.page = page;
        this.headline = headline;
        this.text = text;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getPage() {
        return page;
    }

    public String getHeadline() {
        return headline;
    }

    public String getText() {
        return text;
    }
}
