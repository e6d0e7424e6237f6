/*
 * Checks that each Parse push broadcast raises the stored messageBadge count, and that opening a
 * push leads to Home.
 */
package com.tordatia.booksmart.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tordatia.booksmart.BooksmartTestCase;
import com.tordatia.booksmart.activities.Home;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParseMessageReceiverTest extends BooksmartTestCase {

    @Test
    public void eachPushRaisesTheBadgeAndOpeningOneOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            // setPackage limits the broadcast to this app, so the app's own receiver gets it.
            app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("com.parse.Data", "{\"alert\":\"bobby1: hello\"}"));
            // Idling the main looper runs the receiver before the next send, so both pushes count
            // and the badge reads 2.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, preferences().getInt("messageBadge", 0));

        // Parse opens it through a task stack, which Robolectric does not record: ask for the screen.
        Intent open = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", "{\"alert\":\"bobby1: hello\"}");
        assertEquals(Home.class, new ParseMessageReceiver().getActivity(app, open));
    }
}
