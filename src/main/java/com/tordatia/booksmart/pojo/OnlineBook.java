package com.tordatia.booksmart.pojo;

import java.io.Serializable;

/**
 * One book of a price API search, filled by Gson from the reply's field names.
 */
public class OnlineBook implements Serializable {
    private String title;
    private String author;
    private String edition;
    private String isbn10;
    private String isbn13;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getEdition() {
        return edition;
    }

    public String getIsbn10() {
        return isbn10;
    }

    public String getIsbn13() {
        return isbn13;
    }

    public String getImage() {
        return image;
    }
}
