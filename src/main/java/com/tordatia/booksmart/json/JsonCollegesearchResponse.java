/*
 * Pairs a result page with a status block for one college search reply.
 */
package com.tordatia.booksmart.json;

public class JsonCollegesearchResponse {
    public JsonPage page;
    public JsonResponseStatus response;

    public JsonPage getPage() {
        return page;
    }

    public void setPage(JsonPage page) {
        this.page = page;
    }

    public JsonResponseStatus getResponse() {
        return response;
    }

    public void setResponse(JsonResponseStatus response) {
        this.response = response;
    }

    /**
     * True only when a page is present and its count is not zero; a missing page or a count of
     * zero gives false.
     */
    public boolean isValid(){
        if (page!=null && page.getCount()!=0){
            return true;
        }
        return false;
    }
}
