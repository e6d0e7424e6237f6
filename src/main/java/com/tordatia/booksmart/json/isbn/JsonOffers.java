/*
 * Groups a page's offers by condition, with each JsonCondition holding its own offer list.
 */
package com.tordatia.booksmart.json.isbn;

import java.util.ArrayList;

public class JsonOffers {
	ArrayList<JsonCondition> condition;

	public ArrayList<JsonCondition> getCondition() {
		return condition;
	}

	public void setCondition(ArrayList<JsonCondition> condition) {
		this.condition = condition;
	}

}
