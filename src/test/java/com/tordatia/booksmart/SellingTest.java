/*
 * Tests the selling flows, each against a freshly registered user whose server listings start
 * empty. Covered are the My Books actions (mark sold, edit, remove, sell online), the routes out
 * of OfferBookActivity, scanning through ConfirmBook into BookUploadData, uploading with a camera
 * photo, and entry by hand with its checks. Screens are built from intents that waitForStart or
 * shadowOf capture. Results are handed back by hand with receiveResult. myBooksOnServer reads back
 * what the screens sent. Error paths set StandInServer.failure, and the base class clears it after
 * each test.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;
import com.tordatia.booksmart.activities.BookUploadData;
import com.tordatia.booksmart.activities.CameraActivity;
import com.tordatia.booksmart.activities.ConfirmBook;
import com.tordatia.booksmart.activities.ManualBookUploadActivity;
import com.tordatia.booksmart.activities.MyBooks;
import com.tordatia.booksmart.activities.OfferBookActivity;
import com.tordatia.booksmart.activities.ScanBarcodeActivity;
import com.tordatia.booksmart.activities.SearchBook;
import com.tordatia.booksmart.activities.SearchResult;
import com.tordatia.booksmart.activities.SellOnlineActivity;
import com.tordatia.booksmart.activities.UploadFinish;
import com.tordatia.booksmart.activities.WebviewActivity;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.pojo.StudentBookPrice;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SellingTest extends BooksmartTestCase {

    /**
     * A book in lenient JSON, read into OnlineBook by Gson, shared by the scan, search and upload
     * tests.
     */
    private static final String PSYCHOLOGY = "{isbn10:'1285074580', isbn13:'9781285074580', title:'Introduction to Psychology', author:'Author'}";

    /**
     * A fresh name per call gives a user with no listings, so row counts on My Books are exact.
     */
    private static int newSignedInUser() throws Exception {
        String name = uniqueName();
        int id = registerUser(name);
        signInAs(id, name);
        return id;
    }

    private static JSONArray myBooksOnServer(int id) throws Exception {
        // A GET, since the body is null; the user's listings are in the "results" array.
        return call("booksmart/my_books.php?id=" + id, null).getJSONArray("results");
    }

    /**
     * setText leaves focus where it is, so no focus listener runs.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types a price and leaves the field, as the user moving on does. */
    private static void typePrice(Activity activity, int id, String price) {
        // setText alone moves no focus, so the focus-loss listener is called directly, which is
        // when the screens reformat the price; the field must have a listener set or this throws.
        EditText field = activity.findViewById(id);
        field.setText(price);
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app shows both framework and AppCompat alert dialogs, so the cast follows the
        // runtime type.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Button clicks post their work, so idling lets it run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyBooks myBooksWith(int rows) {
        MyBooks myBooks = Robolectric.setupActivity(MyBooks.class);
        ListView list = myBooks.findViewById(R.id.my_books_listview);
        // Waits for an exact row count, not just an adapter, since rows arrive with the server's
        // reply.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return myBooks;
    }

    /** Calculus has buyback offers, Economics has none. */
    private static MyBooks myBooksOfCalculusAndEconomics(int id) throws Exception {
        // Listed straight on the server, Calculus for 20 and Economics for 15, in that order, so
        // Calculus is row 0.
        submitListing(id, "1285741552", "9781285741550", "Calculus", "20");
        submitListing(id, "0134014235", "9780134014234", "Economics", "15");
        return myBooksWith(2);
    }

    private static void chooseAction(MyBooks myBooks, int row, int action) {
        ListView list = myBooks.findViewById(R.id.my_books_listview);
        // The row click opens a list dialog of actions. The tests use index 0 to mark as sold, 1
        // to edit, 2 to remove and 3 to sell online.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void myBooksMarksSoldAndRemoves() throws Exception {
        int id = newSignedInUser();
        MyBooks myBooks = myBooksOfCalculusAndEconomics(id);
        ListView list = myBooks.findViewById(R.id.my_books_listview);

        // Marking Calculus sold needs a confirmation; afterwards it is gone from both the list and
        // the server, leaving Economics.
        chooseAction(myBooks, 0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Economics", myBooksOnServer(id).getJSONObject(0).getString("title"));

        // Row 0 is now Economics; removing it empties the list and the server.
        chooseAction(myBooks, 0, 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, myBooksOnServer(id).length());
    }

    @Test
    public void editingABookUpdatesItsRow() throws Exception {
        int id = newSignedInUser();
        submitListing(id, "1285741552", "9781285741550", "Calculus", "20");
        MyBooks myBooks = myBooksWith(1);
        chooseAction(myBooks, 0, 1);
        // Editing starts ManualBookUploadActivity for a result, so the row can be updated when it
        // returns.
        ShadowActivity.IntentForResult edit = shadowOf(myBooks).getNextStartedActivityForResult();

        ManualBookUploadActivity editor = Robolectric.buildActivity(ManualBookUploadActivity.class, edit.intent).setup().get();
        // The stored price of 20 is shown as currency, "$20.00", under the default locale.
        assertEquals("$20.00", ((TextView) editor.findViewById(R.id.new_used_label)).getText().toString());
        typePrice(editor, R.id.new_used_label, "25");
        type(editor, R.id.book_description_textview, "Cover slightly bent");
        editor.findViewById(R.id.submit_button).performClick();
        // After submit the editor asks a yes/no question; answering no keeps to the plain update,
        // which ends with the editor finishing.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(editor::isFinishing);

        // The editor's result is handed back by hand; the row shows "$25", formatted unlike the
        // editor's "$20.00".
        shadowOf(myBooks).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ListView list = myBooks.findViewById(R.id.my_books_listview);
        assertEquals("$25", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bookPriceTextView)).getText());
        assertEquals("Cover slightly bent", myBooksOnServer(id).getJSONObject(0).getString("book_condition_desc"));
        // Delta 0 makes the price check exact: the server must hold 25.
        assertEquals(25, myBooksOnServer(id).getJSONObject(0).getDouble("price"), 0);

        Locale locale = Locale.getDefault();
        // Under the German locale, currency uses a decimal comma, so this checks that the typed
        // "30" still reaches the server as 30. The default locale is restored in finally so other
        // tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The server's listing JSON is read into StudentBookPrice and passed as the toEditBook
            // extra, the same way the editor was opened above.
            StudentBookPrice book = new Gson().fromJson(myBooksOnServer(id).getJSONObject(0).toString(), StudentBookPrice.class);
            ManualBookUploadActivity german = Robolectric.buildActivity(ManualBookUploadActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ManualBookUploadActivity.class).putExtra("toEditBook", book)).setup().get();
            typePrice(german, R.id.new_used_label, "30");
            german.findViewById(R.id.submit_button).performClick();
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            waitFor(german::isFinishing);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(30, myBooksOnServer(id).getJSONObject(0).getDouble("price"), 0);
    }

    @Test
    public void sellingOnlineShowsBuybackOffersOrSaysThereAreNone() throws Exception {
        int id = newSignedInUser();
        MyBooks myBooks = myBooksOfCalculusAndEconomics(id);

        // Selling Calculus online finds two buyback offers and passes them to SellOnlineActivity.
        chooseAction(myBooks, 0, 3);
        Intent sellOnline = waitForStart(SellOnlineActivity.class);
        assertEquals(2, ((ArrayList<?>) sellOnline.getSerializableExtra("prices")).size());
        SellOnlineActivity offers = Robolectric.buildActivity(SellOnlineActivity.class, sellOnline).setup().get();
        assertEquals("Calculus", ((TextView) offers.findViewById(R.id.title_label)).getText());
        ListView list = offers.findViewById(R.id.prices_list_view);
        // Clicking an offer opens the web view with that offer attached.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(waitForStart(WebviewActivity.class).hasExtra("onlineBookPrice"));

        chooseAction(myBooks, 1, 3);
        // Economics has no buyback offers, so an alert titled "No Results Found" appears instead.
        waitFor(() -> "No Results Found".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void noOfferedBooksIsTold() throws Exception {
        newSignedInUser();
        Robolectric.setupActivity(MyBooks.class);
        // A new user has no listings, so an alert says so.
        waitFor(() -> "You currently have no offered books".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // An empty reply body makes the load fail, which shows the error toast.
        StandInServer.failure = "";
        Robolectric.setupActivity(MyBooks.class);
        waitFor(() -> "Oops there was some problem. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offerBookLeadsToScanSearchAndManualEntry() {
        OfferBookActivity offer = Robolectric.setupActivity(OfferBookActivity.class);
        // Each button starts its own screen. waitForStart drains the started intents, so each
        // check sees only the screen from the click just before it. The search button marks the
        // search as offering a book.
        offer.findViewById(R.id.search_book_button).performClick();
        assertTrue(waitForStart(SearchBook.class).getBooleanExtra("offerBook", false));
        offer.findViewById(R.id.manual_upload_button).performClick();
        waitForStart(ManualBookUploadActivity.class);
        offer.findViewById(R.id.scan_barcode_button).performClick();
        waitForStart(ScanBarcodeActivity.class);

        ArrayList<OnlineBook> found = new ArrayList<>(Arrays.asList(new Gson().fromJson(PSYCHOLOGY, OnlineBook.class)));
        // Extras for a results screen in offer mode: one book found by ISBN and a single page.
        Intent results = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class)
                .putExtra("offerBook", true).putExtra("searchedBooksResults", found)
                .putExtra("searchParams", "isbn").putExtra("searchString", "1285074580").putExtra("totalPages", 1);
        SearchResult result = Robolectric.buildActivity(SearchResult.class, results).setup().get();
        ListView list = result.findViewById(android.R.id.list);
        // In offer mode a result opens the manual upload form, filled in with the book's title.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ManualBookUploadActivity manual = Robolectric.buildActivity(ManualBookUploadActivity.class,
                waitForStart(ManualBookUploadActivity.class)).setup().get();
        assertEquals("Introduction to Psychology", ((TextView) manual.findViewById(R.id.book_title_textview)).getText().toString());
    }

    private static ScanBarcodeActivity scanned(String contents, String format) {
        ScanBarcodeActivity scanner = Robolectric.setupActivity(ScanBarcodeActivity.class);
        // On setup the scanner asks the capture screen for a result, which is answered with the
        // given code and format.
        Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, format));
        return scanner;
    }

    @Test
    public void scannedBookIsConfirmedAndOpensTheUploadForm() {
        // An EAN_13 code makes the scanner finish and open ConfirmBook for that ISBN.
        ScanBarcodeActivity scanner = scanned("9781285074580", "EAN_13");
        assertTrue(scanner.isFinishing());
        ConfirmBook confirm = Robolectric.buildActivity(ConfirmBook.class, waitForStart(ConfirmBook.class)).setup().get();
        // The confirm button is enabled only once the book lookup has come back.
        waitFor(() -> confirm.findViewById(R.id.confirm_button).isEnabled());
        assertEquals("Introduction to Psychology", ((TextView) confirm.findViewById(R.id.titleText)).getText());

        confirm.findViewById(R.id.confirm_button).performClick();
        // Confirming opens the upload form with the book, whose ISBN10 matches the scanned ISBN13.
        OnlineBook book = (OnlineBook) waitForStart(BookUploadData.class).getSerializableExtra("onlineBook");
        assertEquals("1285074580", book.getIsbn10());
    }

    @Test
    public void otherBarcodesAndUnknownBooksGoBackToOfferBook() {
        // A UPC_A code is refused with a toast, and the scanner finishes and goes back to
        // OfferBookActivity.
        ScanBarcodeActivity scanner = scanned("012345678905", "UPC_A");
        assertEquals("Please scan barcode similar to Sample barcode!", ShadowToast.getTextOfLatestToast());
        waitForStart(OfferBookActivity.class);
        assertTrue(scanner.isFinishing());

        // A well-formed EAN_13 that the server does not know makes ConfirmBook finish with a toast
        // and go back to OfferBookActivity.
        scanned("9780000000002", "EAN_13");
        ConfirmBook confirm = Robolectric.buildActivity(ConfirmBook.class, waitForStart(ConfirmBook.class)).setup().get();
        waitFor(confirm::isFinishing);
        assertEquals("Book not found, please try again.", ShadowToast.getTextOfLatestToast());
        waitForStart(OfferBookActivity.class);
    }

    private static BookUploadData uploadForm(Bitmap image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookUploadData.class)
                .putExtra("onlineBook", new Gson().fromJson(PSYCHOLOGY, OnlineBook.class));
        // The image extra is optional; without it, submitting first asks for a photo.
        if (image != null) {
            intent.putExtra("image", image);
        }
        return Robolectric.buildActivity(BookUploadData.class, intent).setup().get();
    }

    @Test
    public void scannedBookIsUploadedWithItsPhoto() throws Exception {
        int id = newSignedInUser();
        BookUploadData form = uploadForm(null);
        // Leaving the field formats 12.5 as "$12.50"; coming back shows the plain "12.5" for
        // editing, and leaving again reformats it.
        typePrice(form, R.id.priceOfBook, "12.5");
        EditText price = form.findViewById(R.id.priceOfBook);
        assertEquals("$12.50", price.getText().toString());
        price.getOnFocusChangeListener().onFocusChange(price, true);
        assertEquals("12.5", price.getText().toString());
        price.getOnFocusChangeListener().onFocusChange(price, false);
        type(form, R.id.bookContxt, "Like new");
        // The new price is typed while the field has focus, so it stays as the raw "14.5" that is
        // uploaded later.
        price.requestFocus();
        price.setText("14.5");

        // With no photo, submit shows a dialog; cancelling it must leave submit enabled so the
        // user can try again.
        form.findViewById(R.id.submitbtn).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.findViewById(R.id.submitbtn).isEnabled());
        form.findViewById(R.id.submitbtn).performClick();
        // The positive answer requests a photo from CameraActivity, flagged with manual = 1.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult cameraRequest = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1, cameraRequest.intent.getIntExtra("manual", 0));

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        // Robolectric's package manager knows of no camera app by default, so one is registered
        // for the capture intent before CameraActivity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraRequest.intent).setup().get();
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture result carries an 8×8 bitmap in the "data" extra; CameraActivity then
        // finishes with a result for the form.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());
        shadowOf(form).receiveResult(cameraRequest.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // With a photo now attached, submit uploads straight away and leads to UploadFinish.
        form.findViewById(R.id.submitbtn).performClick();
        UploadFinish finish = Robolectric.buildActivity(UploadFinish.class, waitForStart(UploadFinish.class)).setup().get();
        org.json.JSONObject listing = myBooksOnServer(id).getJSONObject(0);
        // The server holds the raw price string typed last, "14.5", and the uploaded photo is
        // stored under a .jpg path.
        assertEquals("14.5", listing.getString("price"));
        assertEquals("Like new", listing.getString("book_condition_desc"));
        assertTrue(listing.getString("img_path").endsWith(".jpg"));

        finish.findViewById(R.id.finishbtn).performClick();
        assertTrue(finish.isFinishing());

        StandInServer.failure = "";
        // This time the image is passed in the intent, so submit uploads at once. The upload fails
        // with an empty reply, so a toast is shown, submit is enabled again and the form stays
        // open.
        BookUploadData retry = uploadForm(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        typePrice(retry, R.id.priceOfBook, "10");
        type(retry, R.id.bookContxt, "Good");
        retry.findViewById(R.id.submitbtn).performClick();
        waitFor(() -> "Upload failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(retry.findViewById(R.id.submitbtn).isEnabled());
        assertFalse(retry.isFinishing());
    }

    @Test
    public void uploadFormChecksFieldsAndIsbnLengths() {
        BookUploadData form = uploadForm(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The checks run in order, title before price, so each toast names the first missing
        // field.
        type(form, R.id.bookTitle, "");
        form.findViewById(R.id.submitbtn).performClick();
        assertEquals("Please provide book title!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.bookTitle, "Psychology");
        form.findViewById(R.id.submitbtn).performClick();
        assertEquals("Please provide book price!", ShadowToast.getTextOfLatestToast());
        // A zero price is typed, left, revisited and left again before the real price is entered.
        leaveAndReturnToAZeroPrice(form, R.id.priceOfBook);

        typePrice(form, R.id.priceOfBook, "10");
        type(form, R.id.bookContxt, "Good");
        // A 9-digit ISBN10 and a 12-digit ISBN13 are rejected with a toast, and the form stays
        // open and usable.
        type(form, R.id.isbn10txt, "128507458");
        type(form, R.id.isbn13Text, "978128507458");
        form.findViewById(R.id.submitbtn).performClick();
        assertEquals("please provide valid ISBN10/ISBN13", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.submitbtn).isEnabled());
        assertFalse(form.isFinishing());
    }

    /** A price of 0 is shown as currency, and stays readable when the user comes back and leaves again. */
    private static void leaveAndReturnToAZeroPrice(Activity activity, int id) {
        // Focus is requested and cleared once more, so the focus handlers run a second time on the
        // already formatted "0".
        typePrice(activity, id, "0");
        EditText price = activity.findViewById(id);
        price.requestFocus();
        price.clearFocus();
        // The expected text comes from NumberFormat for the default locale, so the check holds
        // whatever locale the tests run under.
        assertEquals(NumberFormat.getCurrencyInstance().format(0), price.getText().toString());
    }

    private static ManualBookUploadActivity manualForm(String isbn10) {
        // Every field gets a valid value except the ISBN10, which the caller chooses; the price 40
        // is set through focus loss.
        ManualBookUploadActivity manual = Robolectric.setupActivity(ManualBookUploadActivity.class);
        type(manual, R.id.book_title_textview, "Campbell Biology");
        type(manual, R.id.book_isbn10_textview, isbn10);
        type(manual, R.id.book_isbn13_textivew, "9780134093413");
        type(manual, R.id.book_description_textview, "Good");
        typePrice(manual, R.id.new_used_label, "40");
        return manual;
    }

    @Test
    public void bookEnteredByHandIsUploadedOrOfferedOnline() throws Exception {
        int id = newSignedInUser();
        ManualBookUploadActivity manual = manualForm("0134093410");
        EditText price = manual.findViewById(R.id.new_used_label);
        // The price is retyped while focused, so "45" goes up as typed.
        price.requestFocus();
        price.setText("45");
        // With an empty reply the upload fails after two "no" answers: an error toast appears and
        // the form stays open.
        StandInServer.failure = "";
        manual.findViewById(R.id.submit_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "Oops something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manual.isFinishing());

        StandInServer.failure = null;
        // Resubmitting the same form with normal replies reaches UploadFinish; the server stores
        // the title and the price as "45.0".
        manual.findViewById(R.id.submit_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForStart(UploadFinish.class);
        assertEquals("Campbell Biology", myBooksOnServer(id).getJSONObject(0).getString("title"));
        assertEquals("45.0", myBooksOnServer(id).getJSONObject(0).getString("price"));

        // ISBN10 1285741552 belongs to Calculus, which has buyback offers; answering yes to the
        // second question leads to SellOnlineActivity with its two offers.
        manual = manualForm("1285741552");
        manual.findViewById(R.id.submit_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ((ArrayList<?>) waitForStart(SellOnlineActivity.class).getSerializableExtra("prices")).size());
    }

    @Test
    public void manualFormChecksPriceAndIsbn13() {
        ManualBookUploadActivity manual = Robolectric.setupActivity(ManualBookUploadActivity.class);
        // An empty price is refused, and so is a price of zero, with the same toast.
        manual.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter a price.", ShadowToast.getTextOfLatestToast());
        leaveAndReturnToAZeroPrice(manual, R.id.new_used_label);
        manual.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter a price.", ShadowToast.getTextOfLatestToast());

        manual = manualForm("0134093410");
        // A 12-digit ISBN13 is refused even when every other field is valid.
        type(manual, R.id.book_isbn13_textivew, "978013409341");
        manual.findViewById(R.id.submit_button).performClick();
        assertEquals("Check that ISBN13 is exactly 13 digits long.", ShadowToast.getTextOfLatestToast());
    }
}
