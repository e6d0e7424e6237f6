/*
 * Searches for books through the price API by title, author or ISBN, or by a barcode scanned
 * through ScanBarcodeActivity. The spinner sets the static searchType, and a text watcher keeps
 * the static searchString in step with the text box. The search button or a scan result passes
 * these through constructUrl to BookSearchTask. That task fetches the URL off the main thread,
 * parses response.page.books.book into OnlineBook objects with Gson, and opens SearchResult with
 * the list, the page count, the search context and the offer-book flag. Empty, missing or
 * unparseable results show a zero-results alert, and the bottom bar moves to the other main
 * screens.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.utils.WebClientDevWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBook extends AppCompatActivity {
    private EditText textBox;
    private BottomNavigationView bottomNavBar;
    private Spinner searchTypeSpinner;
    /**
     * Static, so the value is kept across instances. It is updated on every text change and is the
     * value sent to SearchResult.
     */
    private static String searchString = "";
    /**
     * Values sent to the API are "keywords" or "isbn". "title" is only the starting value before
     * the spinner reports a selection.
     */
    private static String searchType = "title";
    /**
     * Built once when the class initializes; constructUrl appends the API key and the query.
     */
    private static final String campusBooksUrl = BooksmartApplication.priceApiUrl + "13/rest/books?f=search&key=";
    private ProgressDialog mProgressDialog;
    /**
     * Passed on unchanged to SearchResult along with the results.
     */
    private boolean isOfferBook = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);

        if (getIntent().hasExtra("offerBook")) {
            isOfferBook = getIntent().getBooleanExtra("offerBook", false);
        }

        searchTypeSpinner = findViewById(R.id.spinner);
        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions match the spinner entries. 0 (title) and 1 (author) both search by
                // "keywords", and 2 (ISBN10) and 3 (ISBN13) both search by "isbn"; only the hint
                // tells each pair apart.
                if (i == 0) {
                    textBox.setHint("Search by Title");
                    searchType = "keywords";
                } else if (i == 1) {
                    textBox.setHint("Search by Author");
                    searchType = "keywords";
                } else if (i == 2) {
                    textBox.setHint("Search by ISBN10");
                    searchType = "isbn";
                } else if (i == 3) {
                    textBox.setHint("Search by ISBN13");
                    searchType = "isbn";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        textBox = (EditText) findViewById(R.id.searchingtxt);
        textBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for setText called in code, which onActivityResult relies on.
                searchString = textBox.getText().toString();
            }
        });

        ImageButton searchBooksButton = (ImageButton) findViewById(R.id.search_books_button);
        searchBooksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * check the value of searchstring. if empty, show an alert
                 *
                 */
                final String constructedQuery = textBox.getText().toString();
                // The query is read from the box directly rather than from searchString;
                // whitespace-only input counts as empty.
                if (constructedQuery.trim().length() == 0) {
                    SearchBook.this.displayEmptySearchAlertMessage();
                } else {
                    try {
                        // If encoding throws, the error is logged and no search starts.
                        String url = constructUrl(searchType, constructedQuery);
                        new BookSearchTask(url).execute();
                    } catch (Exception e) {
                        Log.e("------ ", "exception creating url for search query");
                        e.printStackTrace();
                    }
                }

            }
        });
        Button scanButton = findViewById(R.id.open_scanner_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(SearchBook.this, ScanBarcodeActivity.class);
                scanIntent.putExtra("isForSearch", true);
                // Started for a result so the scan comes back to onActivityResult. isForSearch
                // makes ScanBarcodeActivity return the content and format instead of entering the
                // offer flow.
                startActivityForResult(scanIntent, IntentIntegrator.REQUEST_CODE);
            }
        });

        bottomNavBar = findViewById(R.id.nav_menu);
        bottomNavBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.home_button) {
                    Log.d("-----","home bottom nav pressed");
                    Intent homeIntent = new Intent(SearchBook.this,Home.class);
                    startActivity(homeIntent);
                } else if (itemId == R.id.search_button) {
                    Log.d("------","search pressed");
                } else if (itemId == R.id.messages_button) {
                    Log.d("------","messages pressed");
                    Intent messagesIntent = new Intent(SearchBook.this, MessagesList.class);
                    startActivity(messagesIntent);
                } else if (itemId == R.id.profile_button) {
                    Log.d("------","profile pressed");
                    Intent myProfileIntent = new Intent(SearchBook.this, MyProfile.class);
                    startActivity(myProfileIntent);
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Searching...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reselecting the search tab on every return keeps the bar highlighting this screen. Its
        // listener branch only logs, so nothing launches.
        setupNavFocus();
    }

    private void setupNavFocus() {
        bottomNavBar.setSelectedItemId(R.id.search_button);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Empty defaults mean a result missing either extra falls into the wrong-format
                // toast.
                String scanContent = "";
                String scanFormat = "";
                if (intent.hasExtra("scanContent")) {
                    scanContent = intent.getStringExtra("scanContent");
                }
                if (intent.hasExtra("scanFormat")) {
                    scanFormat = intent.getStringExtra("scanFormat");
                }
                if (scanFormat.equals("EAN_13")) {
                    // setText triggers the text watcher synchronously, so searchString already
                    // holds scanContent when the URL is built below.
                    textBox.setText(scanContent);
                    // Moves the spinner to ISBN13 for display. The URL uses "isbn" directly rather
                    // than waiting for the spinner callback.
                    searchTypeSpinner.setSelection(3);
                    try {
                        String url = constructUrl("isbn", searchString);
                        new BookSearchTask(url).execute();
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                    }
                } else {
                    Toast.makeText(SearchBook.this, "Please scan barcode from the back of book!", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Didn't scan book barcode!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes its URL through the constructor. execute() is called with no arguments, so the varargs
     * in doInBackground go unused.
     */
    public class BookSearchTask extends AsyncTask<String, Void, String> {

        String url;

        public BookSearchTask(String u) {
            url = u;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the worker thread. On failure POST returns the empty string, which then
            // fails JSON parsing.
            return POST(url);
        }

        @Override
        protected void onPostExecute(String returnString) {
            showProgress(false);
            try {
                // Expects {"response":{"page":{"books":{"total_pages":N,"book":[...]}}}}. A
                // missing "response" or "page" key throws and shows the same zero-results alert,
                // so a failed request looks like an empty search.
                JSONObject resultsObject = new JSONObject(returnString);
                JSONObject responseObject = resultsObject.getJSONObject("response");
                JSONObject pageObject = responseObject.getJSONObject("page");
                if (pageObject.has("books")) { // only find the next object "book" if books list exists
                    JSONObject booksList = pageObject.getJSONObject("books");
                    int totalPages = booksList.getInt("total_pages");
                    JSONArray bookObjectsListArray = booksList.getJSONArray("book");
                    ArrayList<OnlineBook> searchedBooksList = new ArrayList<OnlineBook>();
                    String bookJsonString = "";
                    Gson gson = new Gson();
                    for (int i = 0; i < bookObjectsListArray.length(); i++) {
                        // getString on an object element returns its JSON text, which Gson then
                        // maps onto OnlineBook.
                        bookJsonString = bookObjectsListArray.getString(i);
                        OnlineBook newBook = gson.fromJson(bookJsonString, OnlineBook.class);
                        searchedBooksList.add(newBook);
                    }
                    Intent searchResultsIntent = new Intent(SearchBook.this, SearchResult.class);
                    searchResultsIntent.putExtra("offerBook", isOfferBook);
                    // putExtra takes the ArrayList through its Serializable overload.
                    searchResultsIntent.putExtra("searchedBooksResults", searchedBooksList);
                    // passing these 3 for context about the search
                    searchResultsIntent.putExtra("searchParams", searchType);
                    searchResultsIntent.putExtra("searchString", searchString);
                    searchResultsIntent.putExtra("totalPages", totalPages);
                    startActivity(searchResultsIntent);
                } else { // book list was empty for whatever the search parameter was
                    alertMessage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alertMessage();
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }

        /**
         * Shown both for a reply without "books" and for any parse failure.
         */
        public void alertMessage(){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchBook.this);
            alertDialog.setTitle("Search returned 0 results");
            alertDialog.setNeutralButton("Ok", null).show();
        }
    }



    /**
     * The dialog is not cancelable, so each show must be matched by the dismiss in onPostExecute
     * or onCancelled.
     */
    private void showProgress(final boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    public void displayEmptySearchAlertMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Please enter some text to search for").setPositiveButton("OK", null).show();
    }


    /**
     * Each part is URL-encoded as UTF-8. For searchParam "keywords" and value "harry potter", the
     * text appended after the encoded key is "&keywords=harry+potter&format=json".
     */
    String constructUrl(String searchParam, String searchValue) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer(campusBooksUrl);
        sb.append(URLEncoder.encode(BooksmartApplication.BOOKSMART_API_KEY, "UTF-8"));
        sb.append("&");
        sb.append(URLEncoder.encode(searchParam, "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(searchValue, "UTF-8"));
        sb.append("&");
        sb.append("format=json");
        return sb.toString();
    }


    /**
     * Sends an HTTP GET with JSON headers. Any exception is logged and the empty string is
     * returned; a null body yields "Did not work!".
     */
    public static String POST(String url) {
        InputStream inputStream = null;
        String result = "";
        try {


            // 1. create HttpClient
            HttpClient httpClient = WebClientDevWrapper.getNewHttpClient();

            // 2. make GET request to the given URL
            HttpGet httpGet = new HttpGet(url);

            // 3. set httpGet Header
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("Content-type", "application/json");

            // 4. Execute GET request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpGet);

            // 5. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 6. convert inputStream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
            else {
                result = "Did not work!";
            }

            Log.i("result here ", result);

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 7. return result
        return result;
    }


    /**
     * Joins the lines with a StringBuilder and drops line terminators, which JSON parsing
     * tolerates. The stream is closed in finally.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            inputStream.close();
        }
        return result.toString();

    }

}
