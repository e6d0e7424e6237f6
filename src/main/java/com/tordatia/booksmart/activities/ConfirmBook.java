/*
 * Looks up a book by its barcode and lets the user confirm it before selling. FindBook fetches the
 * price API search in the background and turns the reply's first book into an OnlineBook.
 * onPostExecute then shows its title, author, ISBN-13 and cover, and only after that enables the
 * confirm button. The button passes the book on as the Serializable extra "onlineBook". Any
 * failure or empty result shows a toast and goes back to OfferBookActivity. onlineBook is written
 * and read only on the main thread: in onPostExecute and in the click handler.
 */
package com.tordatia.booksmart.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.OnlineBook;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Looks up the book whose barcode was just scanned and, once the user confirms it, opens
 * BookUploadData with it.
 */
public class ConfirmBook extends AppCompatActivity {

    /**
     * Stays null until a lookup succeeds; the confirm click reads it.
     */
    private OnlineBook onlineBook;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_book);

        confirmButton = findViewById(R.id.confirm_button);
        // Kept disabled until onPostExecute stores a found book, so the click handler cannot pass
        // a null onlineBook.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmBook.this, BookUploadData.class);
                intent.putExtra("onlineBook", onlineBook);
                startActivity(intent);
                // Finishing here means back from BookUploadData skips this screen.
                finish();
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToOfferBook();
            }
        });

        // The lookup starts as soon as the screen is built, with the search URL from
        // getBookSearchLink.
        new FindBook().execute(new ScanBarcodeActivity().getBookSearchLink());
    }

    /**
     * Opens a new OfferBookActivity instead of just finishing, because OfferBookActivity closes
     * itself when it starts the scanner, so there may be nothing to return to.
     */
    private void backToOfferBook() {
        startActivity(new Intent(this, OfferBookActivity.class));
        finish();
    }

    private class FindBook extends AsyncTask<String, Void, OnlineBook> {

        @Override
        protected OnlineBook doInBackground(String... urls) {
            try {
                Request request = new Request.Builder().url(urls[0]).get().build();
                // execute blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the main thread.
                String jsonString = new OkHttpClient().newCall(request).execute().body().string();
                // A reply without books throws here, and the book counts as not found.
                JSONObject bookObject = new JSONObject(jsonString).getJSONObject("response")
                        .getJSONObject("page")
                        .getJSONObject("books")
                        .getJSONArray("book")
                        .getJSONObject(0);
                // Gson fills OnlineBook by matching JSON keys to field names; keys the reply lacks
                // leave fields null.
                return new Gson().fromJson(bookObject.toString(), OnlineBook.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Every exception here, whether from the network, the JSON path or Gson, becomes
                // null, which onPostExecute treats as not found.
                return null;
            }
        }

        @Override
        protected void onPostExecute(OnlineBook book) {
            // Null covers every failure of doInBackground, so one toast text serves them all.
            if (book == null) {
                Toast.makeText(ConfirmBook.this, "Book not found, please try again.", Toast.LENGTH_SHORT).show();
                backToOfferBook();
                return;
            }
            onlineBook = book;
            ((TextView) findViewById(R.id.titleText)).setText(book.getTitle());
            ((TextView) findViewById(R.id.authorText)).setText(book.getAuthor());
            ((TextView) findViewById(R.id.isbn13Text)).setText(String.format("ISBN13: %s", book.getIsbn13()));
            ImageView bookImageView = findViewById(R.id.bookImage);
            // A missing or blank URL skips the loader; a URL that fails to load falls back to the
            // same placeholder through showImageOnFail.
            if (book.getImage() != null && book.getImage().trim().length() > 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_unavailable).build();
                ImageLoader.getInstance().displayImage(book.getImage(), bookImageView, options);
            } else {
                bookImageView.setImageResource(R.drawable.image_unavailable);
            }
            confirmButton.setEnabled(true);
        }
    }
}
