package com.tordatia.booksmart.json;

/**
 * One book of a college search reply's book list.
 */
public class JsonResultsCollegesearch {
}
