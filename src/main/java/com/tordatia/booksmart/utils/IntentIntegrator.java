package com.tordatia.booksmart.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

/**
 * Reads the result that the zxing scanner screen hands back.
 */
public class IntentIntegrator {

    /**
     * Returns null for another request code; a cancelled scan gives a result with no contents.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra(Intents.Scan.RESULT),
                    intent.getStringExtra(Intents.Scan.RESULT_FORMAT));
        }
        return new IntentResult(null, null);
    }
}
