/*
 * Holds a single status string read from a JSON reply.
 */
package com.tordatia.booksmart.json;

public class JsonAttributes {
	String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
