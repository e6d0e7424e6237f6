/*
 * Top of the price reply tree, which nests response, page, offers, condition groups and single
 * offers.
 */
package com.tordatia.booksmart.json.isbn;

public class JsonCollegesearchPriceResponse {
	JsonResponse response;

	public JsonResponse getResponse() {
		return response;
	}

	public void setResponse(JsonResponse response) {
		this.response = response;
	}

}
