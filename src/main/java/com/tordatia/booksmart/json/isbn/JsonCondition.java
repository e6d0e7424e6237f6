/*
 * One condition group in a price reply, holding its list of offers.
 */
package com.tordatia.booksmart.json.isbn;

import java.util.ArrayList;

public class JsonCondition {
	ArrayList<JsonOffer> offer;

	public ArrayList<JsonOffer> getOffer() {
		return offer;
	}

	public void setOffer(ArrayList<JsonOffer> offer) {
		this.offer = offer;
	}

}
