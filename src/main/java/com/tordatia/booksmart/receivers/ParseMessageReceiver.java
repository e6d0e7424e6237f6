/*
 * Handles push messages for the app: each push is logged and then counted in a messageBadge
 * integer in the "logindetails" preferences, the same file LoginRequest writes login details to.
 * Opening a push notification leads to the Home activity, which getActivity supplies.
 */
package com.tordatia.booksmart.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tordatia.booksmart.activities.Home;
import com.parse.ParsePushBroadcastReceiver;

public class ParseMessageReceiver extends ParsePushBroadcastReceiver {

    /**
     * Must match the preferences name LoginRequest uses, since the badge count sits beside the
     * login details.
     */
    public static final String MyPREFERENCES = "logindetails" ;


    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return Home.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        System.err.println("onReceive: received new Parse push message");
        System.err.println("onReceive: Parse data "
                + intent.getExtras());

    }


    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
        System.err.println("received new Parse push message");
        System.err.println("Parse data "
                + intent.getExtras());

        SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // A missing key starts the count at 1; otherwise the stored value goes up by one, so a
        // stored 3 becomes 4.
        if(sharedpreferences.contains("messageBadge")){
            int messageBadge = sharedpreferences.getInt("messageBadge", 0);
            editor.putInt("messageBadge", messageBadge+1);
            // commit writes at once, before the method returns.
            editor.commit();
        }else{
            editor.putInt("messageBadge", 1);
            editor.commit();
        }
    }
}
