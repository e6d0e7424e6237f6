package com.tordatia.booksmart.login;

import android.content.Context;
import android.os.Bundle;

import com.edbert.library.network.sync.JsonResponseInterface;
import com.tordatia.booksmart.sync.request.BooksmartRequest;

public class LoginRequest extends BooksmartRequest{
    /**
     * Bundle keys. JSON_BODY names the entry that makeRequest reads.
     */
    public static final String SEARCH_PARAMS_TAG    = "SEARCH_PARAMS_TAG";
    public static final String JSON_BODY            = "JSON_BODY";

    public LoginRequest(Context context){
        super(context);
    }

    /**
     * Every call builds a new instance; nothing is shared between callers.
     */
    public static LoginRequest getInstance(Context context){
        return new LoginRequest(context);
    }

    @Override
    public JsonResponseInterface makeRequest(Bundle bundle) {
        bundle.getString(JSON_BODY);
        return null;
    }

    @Override
    public Class getJSONclass() {
        return null;
    }

    @Override
    public boolean writeToDatabase(Context context, Object JSONobject) {
        return false;
    }
}
