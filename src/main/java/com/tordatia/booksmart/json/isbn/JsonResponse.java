package com.tordatia.booksmart.json.isbn;

public class JsonResponse {
	JsonPage page;

	/**
	 * This getter and the matching setter read and write the page field.
	 */
	public JsonPage getResponse() {
		return page;
	}

	public void setResponse(JsonPage page) {
		this.page = page;
	}

}
