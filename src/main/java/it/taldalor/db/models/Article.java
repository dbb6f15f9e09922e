package it.taldalor.db.models;

import java.io.Serializable;

/**
 * An article row of the SQLite file, handed to the article reader.
 */
public class Article implements Serializable {

    private final int id;
    private final int page;
    private final String title;
    private final String author;
    private final String text;

    public Article(int id, int page, String title, String author, String text) {
        this.id = id;
        this.page = page;
        this.title = title;
        this.author = author;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }
}
