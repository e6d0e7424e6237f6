/*
 * One page of a price reply, holding its offers grouped by condition.
 */
package com.tordatia.booksmart.json.isbn;

public class JsonPage {
	JsonOffers offers;

	public JsonOffers getOffers() {
		return offers;
	}

	public void setOffers(JsonOffers offers) {
		this.offers = offers;
	}

}
