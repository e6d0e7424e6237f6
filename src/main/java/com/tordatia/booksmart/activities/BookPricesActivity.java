/*
 * Shows one book, passed in the intent as "onlineBook", with every price found for it: other
 * students' listings from the app backend, and online offers grouped as new, used and rental.
 * onCreate fills the header, shows a progress dialog and starts GetStudentBookPrices. That task's
 * onPostExecute starts GetOnlineBookPrices, whose onPostExecute dismisses the dialog and binds all
 * four lists to one adapter. Because the tasks run one after the other, the lists are filled off
 * the main thread and read on it only after both requests end. A failed request leaves its lists
 * empty, and the chain still continues.
 */
package com.tordatia.booksmart.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.adapters.SearchBookPricesAdapter;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.tordatia.booksmart.pojo.StudentBookPrice;
import com.tordatia.booksmart.views.headerListView.HeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookPricesActivity extends AppCompatActivity {

    /**
     * Gets an adapter only when at least one price of any kind was found.
     */
    private HeaderListView searchedBookPricesListView;
    /**
     * Shown in onCreate and dismissed only in GetOnlineBookPrices.onPostExecute, so it stays up
     * for both requests.
     */
    private ProgressDialog progressDialog;

    /**
     * Filled by GetStudentBookPrices. The three lists below are filled by GetOnlineBookPrices, one
     * list for each known offer group name.
     */
    private final ArrayList<StudentBookPrice> studentBookPrices = new ArrayList<>();
    private final ArrayList<OnlineBookPrice> newBookPrices = new ArrayList<>();
    private final ArrayList<OnlineBookPrice> usedBookPrices = new ArrayList<>();
    private final ArrayList<OnlineBookPrice> rentalBookPrices = new ArrayList<>();

    private OnlineBook onlineBook;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_prices);

        searchedBookPricesListView = findViewById(R.id.prices_list_view);

        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header and both lookups read this book: the student lookup queries by its ISBN13,
        // the online lookup by its ISBN10.
        onlineBook = (OnlineBook) getIntent().getSerializableExtra("onlineBook");

        ImageView bookImageView = findViewById(R.id.bookImage);
        // If the download fails, the loader shows the image_unavailable placeholder. A null or
        // blank URL gets the same placeholder without any request.
        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
        displayImageOptionsBuilder.showImageOnFail(R.drawable.image_unavailable);
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (onlineBook.getImage() != null && onlineBook.getImage().trim().length() > 0) {
            imageLoader.displayImage(onlineBook.getImage(), bookImageView, displayImageOptionsBuilder.build());
        } else {
            bookImageView.setImageResource(R.drawable.image_unavailable);
        }

        TextView titleTextView = findViewById(R.id.titleText);
        TextView authorTextView = findViewById(R.id.authorText);
        TextView editionTextView = findViewById(R.id.editionText);
        TextView isbn10TextView = findViewById(R.id.isbn10Text);
        TextView isbn13TextView = findViewById(R.id.isbn13Text);


        titleTextView.setText(onlineBook.getTitle());
        authorTextView.setText(onlineBook.getAuthor());
        editionTextView.setText(String.format("Edition: %s", onlineBook.getEdition()));
        isbn10TextView.setText(String.format("ISBN10: %s", onlineBook.getIsbn10()));
        isbn13TextView.setText(String.format("ISBN13: %s", onlineBook.getIsbn13()));

        // It cannot be cancelled, so the screen stays blocked until the online lookup finishes and
        // dismisses it.
        progressDialog = new ProgressDialog(BookPricesActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Only the student lookup starts here. It starts the online lookup when it finishes.
        new GetStudentBookPrices().execute();
    }


    /**
     * Fetches merchant offers for the book's ISBN10 and sorts each offer into the new, used or
     * rental list by the name of its group.
     */
    private class GetOnlineBookPrices extends AsyncTask<Void, Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();
                // Asks the price service at priceApiUrl for the book's prices as JSON, looked up
                // by ISBN10.
                String url = BooksmartApplication.priceApiUrl + "13/rest/books?key=YOUR_CAMPUSBOOKS_API_KEY&f=prices&format=json&isbn=" + onlineBook.getIsbn10();
                Request request = new Request.Builder().url(url).get().build();
                Response response = client.newCall(request).execute();
                String jsonString = response.body().string();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Only the first book in the reply is read. If a key is missing at any level, a
                // JSONException is thrown and the catch below prints it, so no offers are added.
                JSONArray bookGroups = jsonObject.getJSONObject("response")
                        .getJSONObject("page")
                        .getJSONObject("books")
                        .getJSONArray("book")
                        .getJSONObject(0)
                        .getJSONObject("offers")
                        .getJSONArray("group");

                // Each offer takes its group's name as its condition text. For example, an offer
                // in group "Used" goes to usedBookPrices. A group with any other name is parsed,
                // but its offers are dropped.
                for (int i=0; i<bookGroups.length(); i++) {
                    JSONObject bookGroup = bookGroups.getJSONObject(i);
                    JSONArray offers = bookGroup.getJSONArray("offer");
                    String groupName = bookGroup.getString("name");
                    for (int j=0;j<offers.length(); j++) {
                        // If any of these fields is missing from one offer, the whole loop ends.
                        // Offers added before that point are kept.
                        JSONObject offer = offers.getJSONObject(j);
                        JSONObject merchantDetails = offer.getJSONObject("merchant");
                        OnlineBookPrice onlineBookPrice = new OnlineBookPrice();
                        onlineBookPrice.setCondition_text(groupName);
                        onlineBookPrice.setMerchant_name(merchantDetails.getString("name"));
                        onlineBookPrice.setMerchant_image(merchantDetails.getString("image"));
                        onlineBookPrice.setPrice(offer.getString("price"));
                        onlineBookPrice.setShipping_ground(offer.getString("shipping"));
                        onlineBookPrice.setTotal_price(offer.getString("total"));
                        onlineBookPrice.setLink(offer.getString("link"));
                        if (groupName.equals("New")) {
                            newBookPrices.add(onlineBookPrice);
                        } else if (groupName.equals("Used")) {
                            usedBookPrices.add(onlineBookPrice);
                        } else if (groupName.equals("Rental")) {
                            rentalBookPrices.add(onlineBookPrice);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.err.println("newBookPrices " + newBookPrices.size());
            System.err.println("usedBookPrices " + usedBookPrices.size());
            System.err.println("rentalBookPrices " + rentalBookPrices.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The toast shows only when all four lists are empty. Student listings alone, or
            // online offers alone, are enough to fill the list.
            boolean pricesEmpty = studentBookPrices.isEmpty() && newBookPrices.isEmpty() &&  usedBookPrices.isEmpty() &&  rentalBookPrices.isEmpty();
            progressDialog.dismiss();
            if (!pricesEmpty) {
                // The adapter gets all four lists and builds its rows from them. When nothing is
                // found, the list view gets no adapter and stays empty.
                SearchBookPricesAdapter adapter = new SearchBookPricesAdapter(BookPricesActivity.this, studentBookPrices, newBookPrices,usedBookPrices, rentalBookPrices);
                searchedBookPricesListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(BookPricesActivity.this, "No merchants are selling this book.", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Loads other students' listings for the book's ISBN13 from the app backend. Each element of
     * the reply's "results" array becomes one StudentBookPrice.
     */
    private class GetStudentBookPrices extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = BooksmartApplication.backendUrl + "booksmart/search_book.php?type=isbn&query="+onlineBook.getIsbn13();
                Request request = new Request.Builder().url(url).get().build();
                Response response = client.newCall(request).execute();
                String jsonString = response.body().string();

                JSONObject mainObject = new JSONObject(jsonString);
                // A missing or non-array "results" throws before any listing is added. A bad
                // element ends the loop but keeps the earlier listings. In either case
                // onPostExecute still runs.
                JSONArray allBookPricesArray = (JSONArray) mainObject.get("results");
                Gson gson = new Gson();
                for (int i=0;i<allBookPricesArray.length();i++) {
                    // getString returns each element as JSON text, and Gson maps that text onto
                    // StudentBookPrice field by field.
                    StudentBookPrice studentBookPrice = gson.fromJson(allBookPricesArray.getString(i),StudentBookPrice.class);
                    studentBookPrices.add(studentBookPrice);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Online merchant prices are loaded once the student listings are in
            new GetOnlineBookPrices().execute();
        }
    }
}
