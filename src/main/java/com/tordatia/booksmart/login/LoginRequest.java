/*
 * Posts a JSON login body to the backend's login endpoint and turns the reply into a
 * LoginResponse. makeRequest takes the body from a Bundle, sends it with OkHttp and parses the
 * reply with Gson into the type given by getJSONclass. writeToDatabase then saves the parsed
 * user's id, username, email and school to the "logindetails" preferences, which
 * ParseMessageReceiver also uses for its badge count.
 */
package com.tordatia.booksmart.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.edbert.library.network.sync.JsonResponseInterface;
import com.google.gson.Gson;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.sync.request.BooksmartRequest;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginRequest extends BooksmartRequest{
    public static final String SEARCH_PARAMS_TAG    = "SEARCH_PARAMS_TAG";
    /**
     * Bundle key under which makeRequest expects the raw JSON login text.
     */
    public static final String JSON_BODY            = "JSON_BODY";

    public LoginRequest(Context context){
        super(context);
    }

    public static LoginRequest getInstance(Context context){
        return new LoginRequest(context);
    }

    @Override
    public JsonResponseInterface makeRequest(Bundle bundle) {
        String body = bundle.getString(JSON_BODY);
        // Any failure while building, sending or parsing is caught below and turns into a null
        // return, so callers must handle null.
        try {
            Request request = new Request.Builder()
                    .url(BooksmartApplication.backendUrl + "booksmart/login.php")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                    .build();
            // The call blocks until the whole reply is read, so this cannot run on Android's main
            // thread.
            String reply = new OkHttpClient().newCall(request).execute().body().string();
            return (JsonResponseInterface) new Gson().fromJson(reply, getJSONclass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Class getJSONclass() {
        return LoginResponse.class;
    }

    /**
     * Expects the LoginResponse that makeRequest produced; the cast fails for any other object.
     */
    @Override
    public boolean writeToDatabase(Context context, Object JSONobject) {
        LoginResponse loginResponse = (LoginResponse) JSONobject;
        SharedPreferences.Editor editor = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit();
        editor.putInt("id", loginResponse.getId());
        editor.putString("username", loginResponse.getUsername());
        editor.putString("email", loginResponse.getEmail());
        editor.putString("school", loginResponse.getSchool());
        // commit writes at once and reports whether the write succeeded, and that result is what
        // this method returns.
        return editor.commit();
    }
}
