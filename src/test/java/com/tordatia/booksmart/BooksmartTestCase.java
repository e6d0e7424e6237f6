/*
 * Base class for the app's Robolectric tests, which run against a local HTTP server. The server is
 * started once per test class on port 8080. After each test, the shared static state is cleared so
 * one test cannot leak into the next. The helpers drive the app through the main looper: waitFor
 * polls a condition while draining queued callbacks, and waitForStart picks one started screen out
 * of the recorded intents. call, registerUser and submitListing talk to the server directly over
 * OkHttp, so a test can seed data or read back what the screens sent. signInAs writes into the
 * same "logindetails" file that preferences() returns.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseReset;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server on the port the settings name, and resets the static singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BooksmartTestCase {

    @BeforeClass
    public static void startServer() {
        StandInServer.start(8080);
    }

    @After
    public void resetSingletons() {
        // A test sets failure to take the app down its error path; clearing it here gives the next
        // test normal replies again.
        StandInServer.failure = null;
        // requestQueue is a static field, so it outlives a single test; stopping it ends its
        // Volley dispatcher threads, which MessagesTest counts.
        BooksmartApplication.requestQueue.stop();
        // Parse and the image loader keep process-wide state, so they are torn down here to let
        // the next test's application set them up afresh.
        ParseReset.destroy();
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the main looper until the condition holds; network replies arrive on other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Each pass first checks the condition, then idles the main looper so replies posted from
        // network threads get handled, then sleeps 20 ms; at most 400 passes gives roughly 8
        // seconds plus looper work.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // BooleanSupplier callers declare no checked exceptions, so an interrupt is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the loop, so one that became true during the
        // last sleep still passes.
        assertTrue("condition never held", condition.getAsBoolean());
    }

    protected static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }

    /**
     * Stores a seeded user of the stand-in server as signed in.
     */
    protected static void signInAs(int id, String username) {
        // commit() writes synchronously, so an activity created right after this call already sees
        // the id and username.
        preferences().edit().putInt("id", id).putString("username", username).commit();
    }

    /**
     * Asks the stand-in server directly, to set up data or to read what it now holds.
     */
    protected static JSONObject call(String path, String jsonBody) throws IOException, JSONException {
        Request.Builder request = new Request.Builder().url("http://localhost:8080/" + path);
        // With a null body the builder keeps its default GET; any body is posted as JSON.
        if (jsonBody != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
        }
        // The reply must be a JSON object, or JSONException is thrown; an unreachable server
        // surfaces as IOException from execute().
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    protected static int registerUser(String username) throws IOException, JSONException {
        // Registers with an email and password derived from the name and returns the "id" field of
        // the server's reply.
        return call("booksmart/register.php", "{username:'" + username + "', email:'" + username
                + "@example.edu', school:'Ohio State University', password:'pass123'}").getInt("id");
    }

    protected static String uniqueName() {
        // nanoTime modulo 100000000 leaves at most eight digits, for example "user12345678", so
        // names differ between calls unless two land on the same remainder.
        return "user" + System.nanoTime() % 100000000;
    }

    protected static void submitListing(int userId, String isbn10, String isbn13, String title, String price)
            throws IOException {
        // A multipart form with a zero-byte JPEG part named BookImage plus the text fields;
        // professors, courses and img_path go as empty strings.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("BookImage", "BookImage.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[0]))
                .addFormDataPart("title", title).addFormDataPart("author", "Author")
                .addFormDataPart("isbn10", isbn10).addFormDataPart("isbn13", isbn13)
                .addFormDataPart("professors", "").addFormDataPart("courses", "").addFormDataPart("img_path", "")
                .addFormDataPart("user_id", String.valueOf(userId)).addFormDataPart("price", price)
                .addFormDataPart("condition", "Good").build();
        // Only the listing the server stores matters, so the response is closed without being
        // read.
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:8080/booksmart/submit_book.php")
                .post(form).build()).execute().close();
    }

    /**
     * Waits until the app starts the given screen and returns its intent; other starts are passed over.
     */
    protected static Intent waitForStart(Class<?> screen) {
        // A one-element array lets the lambda hand the match back, because captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Each poll drains the queue of started intents until one matches. Any non-matching
            // intent taken before the match is dropped for good, while those after the match stay
            // queued for later calls.
            while (started[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Implicit intents have no component and are passed over.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }
}
