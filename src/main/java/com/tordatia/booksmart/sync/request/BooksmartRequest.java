package com.tordatia.booksmart.sync.request;

import android.content.Context;
import android.os.Bundle;

import com.edbert.library.network.sync.JsonResponseInterface;

/**
 * A request to the backend: makeRequest sends it and parses the reply into getJSONclass(), and
 * writeToDatabase stores that reply on the device.
 */
public abstract class BooksmartRequest {
    protected final Context context;

    public BooksmartRequest(Context context) {
        this.context = context;
    }

    public abstract JsonResponseInterface makeRequest(Bundle bundle);

    public abstract Class getJSONclass();

    public abstract boolean writeToDatabase(Context context, Object JSONobject);
}
