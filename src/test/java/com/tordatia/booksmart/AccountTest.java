/*
 * Robolectric tests of sign-in, registration, Home and the profile screen, run against
 * StandInServer seeded with accounts and six schools. Each test fills views by id, clicks, and
 * waits with waitFor for background tasks to finish. It then checks toasts, the next started
 * activity and the shared preferences. Several tests also check that the password key never
 * reaches the preferences.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatia.booksmart.activities.Home;
import com.tordatia.booksmart.activities.LandingActivity;
import com.tordatia.booksmart.activities.MyBooks;
import com.tordatia.booksmart.activities.MyProfile;
import com.tordatia.booksmart.activities.OfferBookActivity;
import com.tordatia.booksmart.activities.RegistrationActivity;
import com.tordatia.booksmart.activities.SearchBook;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class AccountTest extends BooksmartTestCase {

    /**
     * Sets the text directly without key events, so text watchers still run but no keyboard is
     * involved.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so calls in a row check starts in
     * order, as the Home test does.
     */
    private static String startedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        type(landing, R.id.username_edit_text, "alice");
        type(landing, R.id.password_edit_text, "secret1");
        landing.findViewById(R.id.sign_in_button).performClick();
        // Sign-in runs in an AsyncTask. Waiting for the screen to finish shows that onPostExecute
        // took the success branch.
        waitFor(landing::isFinishing);

        assertEquals(Home.class.getName(), startedClass(landing));
        // These values reach the preferences only through writeToDatabase storing the login reply.
        assertEquals(1, preferences().getInt("id", -1));
        assertEquals("alice", preferences().getString("username", null));
        assertEquals("alice@example.edu", preferences().getString("email", null));
        assertEquals("Stanford University", preferences().getString("school", null));
        // The password must never be written to the device.
        assertFalse(preferences().contains("pass"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        type(landing, R.id.username_edit_text, "alice");
        type(landing, R.id.password_edit_text, "wrong");
        landing.findViewById(R.id.sign_in_button).performClick();
        // Waits for any toast to appear, then compares its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());
        // A refused sign-in must leave no user stored.
        assertFalse(preferences().contains("id"));

        landing.findViewById(R.id.register_button).performClick();
        assertEquals(RegistrationActivity.class.getName(), startedClass(landing));
    }

    /** Waits until the seeded schools fill the autocomplete. */
    private static void waitForSchools(AutoCompleteTextView school) {
        // A count of 6, the number of seeded schools, shows the school list has loaded into the
        // autocomplete.
        waitFor(() -> school.getAdapter() != null && school.getAdapter().getCount() == 6);
    }

    private static RegistrationActivity registrationWithSchools() {
        RegistrationActivity registration = Robolectric.setupActivity(RegistrationActivity.class);
        waitForSchools(registration.findViewById(R.id.school_edit_text));
        return registration;
    }

    @Test
    public void registrationSavesTheUserOpensHomeAndClosesTheSignIn() throws Exception {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        RegistrationActivity registration = registrationWithSchools();
        // A fresh name keeps repeated runs from hitting "Username already taken".
        String username = uniqueName();
        type(registration, R.id.email_edit_text, username + "@example.edu");
        type(registration, R.id.username_edit_text, username);
        type(registration, R.id.password_edit_text, "pass123");
        type(registration, R.id.confirm_password_edit_text, "pass123");
        type(registration, R.id.school_edit_text, "Ohio State University");
        registration.findViewById(R.id.register_button).performClick();
        waitFor(registration::isFinishing);

        assertEquals(Home.class.getName(), startedClass(registration));
        // Registration closes the sign-in screen through LandingActivity.thisActivity, which is
        // why landing is created first.
        assertTrue(landing.isFinishing());
        assertEquals(username, preferences().getString("username", null));
        assertEquals("Ohio State University", preferences().getString("school", null));
        assertFalse(preferences().contains("pass"));
        // A direct login proves that the account exists on the server and that its id matches the
        // one stored on the device.
        JSONObject login = call("booksmart/login.php", "{username:'" + username + "', password:'pass123'}");
        assertEquals("0", login.getString("statuscode"));
        assertEquals(login.getInt("id"), preferences().getInt("id", 0));
    }

    @Test
    public void registrationChecksEachFieldAndShowsARefusal() {
        RegistrationActivity registration = registrationWithSchools();
        // Each case breaks one more field, in check order: empty email, a 3-character username,
        // empty password, then mismatched passwords. The toast is read right after the click, so
        // these checks must run without any request.
        String[][] cases = {
                {"", "alice2", "pw", "pw", "Please enter email"},
                {"a@b.edu", "abc", "pw", "pw", "Username too short!"},
                {"a@b.edu", "abcdef", "", "", "Please enter password"},
                {"a@b.edu", "abcdef", "pw", "other", "Passwords don't match"},
        };
        for (String[] c : cases) {
            type(registration, R.id.email_edit_text, c[0]);
            type(registration, R.id.username_edit_text, c[1]);
            type(registration, R.id.password_edit_text, c[2]);
            type(registration, R.id.confirm_password_edit_text, c[3]);
            registration.findViewById(R.id.register_button).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // An existing username with matching passwords passes the local checks, so the refusal
        // must come from the server.
        type(registration, R.id.username_edit_text, "alice");
        type(registration, R.id.confirm_password_edit_text, "pw");
        registration.findViewById(R.id.register_button).performClick();
        waitFor(() -> "Username already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(registration.isFinishing());

        // With this field set, a register click using a fresh name must show the generic failure
        // toast and keep the screen open.
        StandInServer.failure = "";
        type(registration, R.id.username_edit_text, uniqueName());
        registration.findViewById(R.id.register_button).performClick();
        waitFor(() -> "Registration failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(registration.isFinishing());
    }

    @Test
    public void homeShowsTheUnreadCountAndLeadsToSellingAndMyBooks() {
        // Committed before the activity starts, so onResume reads 3.
        preferences().edit().putInt("messageBadge", 3).commit();
        Home home = Robolectric.setupActivity(Home.class);
        BottomNavigationView nav = home.findViewById(R.id.nav_menu);
        assertEquals(3, nav.getBadge(R.id.messages_button).getNumber());

        home.findViewById(R.id.sell_book_button).performClick();
        assertEquals(OfferBookActivity.class.getName(), startedClass(home));
        home.findViewById(R.id.my_books_button).performClick();
        assertEquals(MyBooks.class.getName(), startedClass(home));
        // Selecting an item from code fires the listener like a tap does.
        nav.setSelectedItemId(R.id.search_button);
        assertEquals(SearchBook.class.getName(), startedClass(home));
    }

    private static MyProfile profileOfBobby() {
        // Prepares the signed-in user with id 2 and an email before the profile screen reads them.
        signInAs(2, "bobby1");
        preferences().edit().putString("email", "bobby@example.edu").commit();
        MyProfile profile = Robolectric.setupActivity(MyProfile.class);
        // The profile's school field needs the school list loaded as well.
        waitForSchools(profile.findViewById(R.id.school_text));
        type(profile, R.id.password_text, "secret2");
        type(profile, R.id.confirm_pasword_text, "secret2");
        return profile;
    }

    @Test
    public void profileUpdateIsStoredOnTheServerAndOnTheDevice() throws Exception {
        MyProfile profile = profileOfBobby();
        assertEquals("bobby1", ((android.widget.TextView) profile.findViewById(R.id.username_text)).getText().toString());
        type(profile, R.id.email_text, "bobby.new@example.edu");
        profile.findViewById(R.id.update_button).performClick();
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("bobby.new@example.edu", preferences().getString("email", null));
        assertFalse(preferences().contains("pass"));
        // Logging in on the server confirms that the new email was saved there too.
        assertEquals("bobby.new@example.edu", call("booksmart/login.php", "{username:'bobby1', password:'secret2'}").getString("email"));

        StandInServer.failure = "";
        profile.findViewById(R.id.update_button).performClick();
        waitFor(() -> "Update failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed update the button is enabled again, so the user can retry.
        assertTrue(profile.findViewById(R.id.update_button).isEnabled());
    }

    @Test
    public void profileChecksFieldsAndLogoutClearsTheUser() {
        MyProfile profile = profileOfBobby();
        type(profile, R.id.email_text, "");
        profile.findViewById(R.id.update_button).performClick();
        // This is a local check, so the toast is there without waiting.
        assertEquals("Provide email!", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.email_text, "bobby@example.edu");
        type(profile, R.id.confirm_pasword_text, "other");
        profile.findViewById(R.id.update_button).performClick();
        assertEquals("Password didn't match!", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.logout_button).performClick();
        // Logout must remove every preference key, not just the user's id.
        assertTrue(preferences().getAll().isEmpty());
        assertEquals(LandingActivity.class.getName(), startedClass(profile));
        assertTrue(profile.isFinishing());
    }
}
