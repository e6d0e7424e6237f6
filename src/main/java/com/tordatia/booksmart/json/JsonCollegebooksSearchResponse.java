/*
 * Outer wrapper of a college book search reply, holding only the nested response object.
 */
package com.tordatia.booksmart.json;

public class JsonCollegebooksSearchResponse {
	JsonCollegesearchResponse response;

	public JsonCollegesearchResponse getResponse() {
		return response;
	}

	public void setResponse(JsonCollegesearchResponse response) {
		this.response = response;
	}
}
