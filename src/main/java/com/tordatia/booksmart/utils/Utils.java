/*
 * Two static helpers: one tells whether a network connection is up, the other turns dp into pixels
 * for the current screen.
 */
package com.tordatia.booksmart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Scales by densityDpi/160, as SearchResult.convertDpToPixel does.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // 160 dpi is the baseline where 1 dp equals 1 px. At 480 dpi, 10 dp gives 10 × 3 = 30 px.
        // Dividing by 160f keeps fractional scales, so 240 dpi gives 1.5.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
