package com.tordatia.booksmart.json;

/**
 * The page of a college search reply; count is the number of results on it.
 */
public class JsonPage {
    int count;

    public int getCount() {
        return count;
    }
}
