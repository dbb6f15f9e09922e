package it.taldalor.models.articles;


/**
 * One row of the edition's article list; type "2" rows are the index entries.
 */
public class ArticleData {

    private String typeId;
    private String content;
    private String page;

    public String getTypeId() {
        return typeId;
    }

    public String getContent() {
        return content;
    }

    public String getPage() {
        return page;
    }
}
