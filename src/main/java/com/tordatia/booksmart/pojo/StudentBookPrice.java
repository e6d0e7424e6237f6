/*
 * Holds one offered book as the backend sends it. The snake_case field names match the reply's
 * JSON keys, which Gson maps by name, so renaming a field breaks parsing. It is Serializable so it
 * can travel in an Intent extra. Only price and the condition description can be changed after
 * parsing.
 */
package com.tordatia.booksmart.pojo;

import java.io.Serializable;

/**
 * A book a student offers through the backend, filled by Gson from the reply's field names.
 */
public class StudentBookPrice implements Serializable {
    private String trade_id;
    private String user_id;
    private String username;
    private String school;
    private String title;
    private String author;
    private String isbn_10;
    private String isbn_13;
    /**
     * Kept as text exactly as sent; no numeric check or currency handling happens here.
     */
    private String price;
    private String book_condition_desc;
    private String img_path;

    public String getTrade_id() {
        return trade_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getSchool() {
        return school;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getIsbn_10() {
        return isbn_10;
    }

    public String getIsbn_13() {
        return isbn_13;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Changes only this object; sending the new price anywhere is up to the caller.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getBook_condition_desc() {
        return book_condition_desc;
    }

    public void setBook_condition_desc(String book_condition_desc) {
        this.book_condition_desc = book_condition_desc;
    }

    public String getImg_path() {
        return img_path;
    }
}
