package com.tordatia.booksmart.json.isbn;

public class JsonPage {
	JsonOffers offers;

	/**
	 * This getter and the matching setter read and write the offers field.
	 */
	public JsonOffers getResponse() {
		return offers;
	}

	public void setResponse(JsonOffers offers) {
		this.offers = offers;
	}

}
