package com.tordatia.booksmart;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

public class BooksmartApplication extends Application {

    /**
     * Key sent to the price API.
     */
    public static final String BOOKSMART_API_KEY = "YOUR_CAMPUSBOOKS_API_KEY";

    /**
     * Base addresses of the backend and of the price API, read from the settings at start.
     */
    public static String backendUrl;
    public static String priceApiUrl;

    /**
     * The one Volley queue of the app; each queue runs its own dispatcher threads until stopped.
     */
    public static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        backendUrl = getString(R.string.backend_url);
        priceApiUrl = getString(R.string.price_api_url);
        requestQueue = Volley.newRequestQueue(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
