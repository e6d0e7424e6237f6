package com.tordatia.booksmart.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands out the Apache HttpClient that the GET and POST helpers of the screens use.
 */
public class WebClientDevWrapper {

    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }
}
