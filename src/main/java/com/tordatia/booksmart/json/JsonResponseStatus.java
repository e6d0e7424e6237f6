/*
 * Wraps the attributes block, which holds the status string, of a search reply.
 */
package com.tordatia.booksmart.json;

public class JsonResponseStatus {
    public JsonAttributes attributes;
    public JsonAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(JsonAttributes attributes) {
        this.attributes = attributes;
    }
}
