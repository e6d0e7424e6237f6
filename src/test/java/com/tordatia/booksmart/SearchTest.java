/*
 * Tests the search paths, which depend on the books and listings the server holds. A text search
 * leads to paged results, and blank or unmatched searches produce alerts. A scanned ISBN goes
 * through the barcode screen and back into the search. On the price screen, student listings and
 * merchant offers are split into sections that link to the seller or the merchant page. A book
 * nobody sells gets a toast. Result screens are built from the intents that waitForStart or
 * shadowOf capture, because Robolectric does not start activities by itself.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;
import com.tordatia.booksmart.activities.Book;
import com.tordatia.booksmart.activities.BookPricesActivity;
import com.tordatia.booksmart.activities.MessageDetail;
import com.tordatia.booksmart.activities.ScanBarcodeActivity;
import com.tordatia.booksmart.activities.SearchBook;
import com.tordatia.booksmart.activities.SearchResult;
import com.tordatia.booksmart.activities.WebviewActivity;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.tordatia.booksmart.views.headerListView.HeaderListView;
import com.tordatia.booksmart.views.headerListView.SectionAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends BooksmartTestCase {

    /**
     * The spinner index picks the search type. Idling runs the posted selection callback before
     * the text is typed, so the search uses the chosen type.
     */
    private static SearchBook searchFor(int type, String text) {
        SearchBook search = Robolectric.setupActivity(SearchBook.class);
        ((Spinner) search.findViewById(R.id.spinner)).setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.searchingtxt)).setText(text);
        search.findViewById(R.id.search_books_button).performClick();
        return search;
    }

    @Test
    public void searchListsTheBooksAndLoadsTheNextPageAtTheEnd() {
        // Spinner index 0 with "introduction": the first page carries three books and the reply
        // says there are two pages.
        SearchBook search = searchFor(0, "introduction");
        Intent results = waitForStart(SearchResult.class);
        assertEquals(3, ((ArrayList<?>) results.getSerializableExtra("searchedBooksResults")).size());
        assertEquals(2, results.getIntExtra("totalPages", 0));

        SearchResult result = Robolectric.buildActivity(SearchResult.class, results).setup().get();
        ListView list = result.findViewById(android.R.id.list);
        // Five rows means the second page, two more books, was appended after the three from the
        // intent.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Row 4 comes from the second page, so its title shows that the page was actually loaded.
        TextView title = list.getAdapter().getView(4, null, list).findViewById(R.id.title_label);
        assertTrue(title.getText().toString().contains("Introduction"));
    }

    @Test
    public void emptyTextAndNoHitsAreTold() {
        // Whitespace-only text is rejected at once with an alert, without a request.
        searchFor(1, "  ");
        assertEquals("Please enter some text to search for", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SearchBook searched = searchFor(1, "nosuchauthor");
        // getTitle returns a CharSequence that may be null, so it goes through String.valueOf
        // before comparing.
        waitFor(() -> "Search returned 0 results".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // With zero hits no SearchResult is started.
        assertNull(shadowOf(searched).getNextStartedActivity());
    }

    @Test
    public void scanButtonSearchesByTheScannedIsbn() {
        SearchBook search = Robolectric.setupActivity(SearchBook.class);
        search.findViewById(R.id.open_scanner_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        // The scanner is started for a result and told the scan is for a search.
        assertTrue(scan.intent.getBooleanExtra("isForSearch", false));

        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan.intent).setup().get();
        // On setup the scanner launches the capture screen for a result; the test answers it with
        // a 13-digit EAN_13 code.
        Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, "9781285741550").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass results between activities, so the scanner's result is handed
        // to SearchBook by hand.
        shadowOf(search).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        ArrayList<?> books = (ArrayList<?>) waitForStart(SearchResult.class).getSerializableExtra("searchedBooksResults");
        // An ISBN search returns exactly one book, whose ISBN13 is the scanned code.
        assertEquals(1, books.size());
        assertEquals("9781285741550", ((OnlineBook) books.get(0)).getIsbn13());
    }

    private static BookPricesActivity pricesOf(String isbn10, String isbn13) {
        // Only the two ISBNs and the title are set; the price screen looks offers up by these
        // ISBNs.
        OnlineBook book = new Gson().fromJson("{isbn10:'" + isbn10 + "', isbn13:'" + isbn13 + "', title:'T'}", OnlineBook.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookPricesActivity.class).putExtra("onlineBook", book);
        return Robolectric.buildActivity(BookPricesActivity.class, intent).setup().get();
    }

    @Test
    public void pricesShowStudentListingsAndMerchantOffersInFourSections() {
        BookPricesActivity prices = pricesOf("0262033844", "9780262033848");
        HeaderListView list = prices.findViewById(R.id.prices_list_view);
        waitFor(() -> list.getAdapter() != null);
        SectionAdapter adapter = (SectionAdapter) list.getAdapter();
        // Rows per section: 2 student listings, 2 New offers, 1 Used offer and 1 in the fourth
        // section.
        assertEquals(2, adapter.numberOfRows(0));
        assertEquals(2, adapter.numberOfRows(1));
        assertEquals(1, adapter.numberOfRows(2));
        assertEquals(1, adapter.numberOfRows(3));
        // positions count the four headers: 0 header, 1-2 students, 3 header, 4-5 new, 6 header, ...
        assertEquals(10, adapter.getCount());
        // Header positions are disabled and have no item.
        assertFalse(adapter.isEnabled(3));
        assertNull(adapter.getItem(6));
        // Position 6 is the third section's header, so getView there returns the header layout and
        // title.
        assertEquals("Online Listings: Used",
                ((TextView) adapter.getView(6, null, list).findViewById(R.id.search_book_prices_section_header_title_textview)).getText());
    }

    @Test
    public void studentRowLeadsToTheSellerAndOnlineRowToTheMerchantPage() {
        BookPricesActivity prices = pricesOf("0262033844", "9780262033848");
        HeaderListView list = prices.findViewById(R.id.prices_list_view);
        waitFor(() -> list.getAdapter() != null);

        // Position 0 is the student section's header; clicking it starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(prices).getNextStartedActivity());

        // Position 1 is the first student listing, which opens the Book screen for that listing.
        list.performItemClick(null, 1, 1);
        Intent bookIntent = shadowOf(prices).getNextStartedActivity();
        Book book = Robolectric.buildActivity(Book.class, bookIntent).setup().get();
        book.findViewById(R.id.message_seller_button).performClick();
        Intent message = shadowOf(book).getNextStartedActivity();
        assertEquals(MessageDetail.class.getName(), message.getComponent().getClassName());
        // The listing's seller is either user 1 or user 2, so the chat is opened with one of those
        // ids.
        assertTrue(message.getStringExtra("otherId").matches("[12]"));

        // Position 4 is the first New offer; it opens the web view with that offer attached.
        list.performItemClick(null, 4, 4);
        Intent web = shadowOf(prices).getNextStartedActivity();
        OnlineBookPrice offer = (OnlineBookPrice) web.getSerializableExtra("onlineBookPrice");
        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals(offer.getMerchant_name(), ((TextView) webview.findViewById(R.id.title_text_view)).getText());
        // The web view shows the offer's merchant as its title and loads the offer's link.
        assertEquals(offer.getLink(),
                shadowOf((android.webkit.WebView) webview.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bookThatNobodySellsIsTold() {
        // These ISBNs have neither student listings nor offers, so a toast is shown and the list
        // never gets an adapter.
        BookPricesActivity prices = pricesOf("1464181586", "9781464181580");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No merchants are selling this book.", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) prices.findViewById(R.id.prices_list_view)).getAdapter());
    }
}
