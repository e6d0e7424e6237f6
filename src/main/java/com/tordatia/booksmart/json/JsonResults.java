/*
 * Holds the list of books found by a search.
 */
package com.tordatia.booksmart.json;

import java.util.ArrayList;

public class JsonResults {
	ArrayList<JsonResultsCollegesearch> book;

	public ArrayList<JsonResultsCollegesearch> getBook() {
		return book;
	}

	public void setBook(ArrayList<JsonResultsCollegesearch> book) {
		this.book = book;
	}

	/**
	 * True when no book list was set; any list, even an empty one, gives false.
	 */
	public boolean isSingle(){
		if (book == null)
			return true;
		else
			return false;
	}
}
