/*
 * The response section of a price reply, holding one page.
 */
package com.tordatia.booksmart.json.isbn;

public class JsonResponse {
	JsonPage page;

	public JsonPage getPage() {
		return page;
	}

	public void setPage(JsonPage page) {
		this.page = page;
	}

}
