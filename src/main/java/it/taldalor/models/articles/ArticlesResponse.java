package it.taldalor.models.articles;

import java.util.List;

/**
 * Envelope of the edition's article list: {"articles": [...]}.
 */
public class ArticlesResponse {

    private List<ArticleData> articles;

    public List<ArticleData> getArticles() {
        return articles;
    }
}
