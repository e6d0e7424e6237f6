package com.tordatia.booksmart.json.isbn;

import java.util.ArrayList;

public class JsonCondition {
	ArrayList<JsonOffer> offer;

	/**
	 * This getter and the matching setter read and write the offer list.
	 */
	public ArrayList<JsonOffer> getResponse() {
		return offer;
	}

	public void setResponse(ArrayList<JsonOffer> response) {
		this.offer = response;
	}

}
