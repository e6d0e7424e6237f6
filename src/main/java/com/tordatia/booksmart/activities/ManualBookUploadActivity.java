/*
 * Lets a user list a textbook for sale by hand, or change the price and condition text of a
 * listing passed in as "toEditBook". The form is prefilled from that listing or from an
 * "onlineBook" extra. Submitting checks the form, then runs a chain of dialogs: for new books an
 * optional camera photo, then a choice between looking up online buyback offers (SubmitOnlineBook)
 * and saving the listing (SubmitManualBook). New listings go out as a multipart form through POST,
 * and edits go out as JSON through editBook. The shared bookPrice field, kept in step with the
 * price box by the focus listener, is what validation and the new-listing upload read.
 */
package com.tordatia.booksmart.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.tordatia.booksmart.pojo.StudentBookPrice;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualBookUploadActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that POST reads the signed-in user's "id" from.
     */
    public static final String MyPREFERENCES = "logindetails";
    /**
     * Receives new listings as multipart form data from POST.
     */
    private String submitBookUrl = BooksmartApplication.backendUrl + "books/submit_book.php";
    /**
     * Receives edits as a JSON body from editBook.
     */
    private String editBookUrl = BooksmartApplication.backendUrl + "books/edit_book.php";

    private EditText bookTitleEditText, bookAuthorEditText, bookISBN10EditText, bookISBN13EditText,
            bookPriceEditText, bookCourseEditText, bookProfessorEditText, bookDescriptionEditText;
    private ProgressDialog progressDialog;
    /**
     * Server reply text, written by POST on the worker thread and parsed in
     * SubmitManualBook.onPostExecute; an empty string marks a failed request.
     */
    private String json;
    private NumberFormat currencyFormatter;
    /**
     * Price as a number, with -1 meaning the price box is empty. The focus listener updates it, so
     * it can lag the typed text until focus leaves the box.
     */
    private float bookPrice = -1;
    /**
     * Present only when the activity was opened to edit an existing listing; its presence switches
     * validation, dialogs and upload to edit mode.
     */
    private StudentBookPrice toEditBook;
    private OnlineBook onlineBook;
    private int toEditBookPosition;

    /**
     * Holds the photo prompt so its button handlers can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Camera thumbnail; it stays null if the user skips the photo, and POST then sends an empty
     * image part.
     */
    private Bitmap imageBitmap;
    /**
     * Buyback offers collected by SubmitOnlineBook and handed to SellOnlineActivity. The list is
     * cleared at the start of each lookup so offers never pile up across runs.
     */
    private final ArrayList<OnlineBookPrice> buyBackBooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_book_upload);

        bookTitleEditText = findViewById(R.id.book_title_textview);
        bookAuthorEditText = findViewById(R.id.book_author_textview);
        bookISBN10EditText = findViewById(R.id.book_isbn10_textview);
        bookISBN13EditText = findViewById(R.id.book_isbn13_textivew);
        bookPriceEditText = findViewById(R.id.new_used_label);
        bookCourseEditText = findViewById(R.id.book_course_textview);
        bookProfessorEditText = findViewById(R.id.book_professor_textview);
        bookDescriptionEditText = findViewById(R.id.book_description_textview);

        // Uses the device locale, so a price of 12.5 shows as "$12.50" in a US locale; editBook
        // relies on this formatter's symbol to tell formatted text from raw input.
        currencyFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Without this listener, prices the user types would never reach bookPrice, which
        // checkPrice and POST read.
        bookPriceEditText.setOnFocusChangeListener(onFocusChangeListener);

        // Initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCancelable(false);

        // In edit mode the listing to change arrives as a serializable extra.
        if (getIntent().hasExtra("toEditBook"))
            this.toEditBook = (StudentBookPrice) getIntent().getSerializableExtra("toEditBook");

        if (getIntent().hasExtra("onlineBook")) {
            this.onlineBook = (OnlineBook) getIntent().getSerializableExtra("onlineBook");
        }

        if (getIntent().hasExtra("toEditBookPosition"))
            this.toEditBookPosition = getIntent().getIntExtra("toEditBookPosition", -1);

        // Edit mode wins when both extras are present; course and professor are not prefilled in
        // either case.
        if (toEditBook != null) {
            bookTitleEditText.setText(toEditBook.getTitle());
            bookAuthorEditText.setText(toEditBook.getAuthor());
            bookISBN10EditText.setText(toEditBook.getIsbn_10());
            bookISBN13EditText.setText(toEditBook.getIsbn_13());
            // The stored price string is parsed so the focus listener has a number to show when
            // the box is entered again; for example, "12.5" displays as "$12.50" until focused.
            this.bookPrice = Float.parseFloat(toEditBook.getPrice());
            bookPriceEditText.setText(currencyFormatter.format(bookPrice));
            bookDescriptionEditText.setText(toEditBook.getBook_condition_desc());

        } else if (onlineBook != null) {
            bookTitleEditText.setText(onlineBook.getTitle());
            bookAuthorEditText.setText(onlineBook.getAuthor());
            bookISBN10EditText.setText(onlineBook.getIsbn10());
            bookISBN13EditText.setText(onlineBook.getIsbn13());
        }
    }

    /**
     * Swaps the price box between raw and currency text: entering shows the plain number for
     * editing, and leaving parses and formats it. Typing 12.5 and leaving gives bookPrice 12.5 and
     * the text "$12.50" in a US locale; entering again shows "12.5" with the cursor at the end.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the price box is registered, and the id check keeps the listener tied to it.
            if (v.getId() == R.id.new_used_label) {
                if (hasFocus) {
                    // With no stored price (-1), the current text is left as it is.
                    if (bookPrice >= 0) {
                        bookPriceEditText.setText(String.valueOf(bookPrice));
                        bookPriceEditText.setSelection(bookPriceEditText.getText().length());
                    }
                } else {
                    // parseFloat needs plain number text, such as the raw form shown on focus. A
                    // blank box resets bookPrice to -1, so checkPrice then fails.
                    if (bookPriceEditText.getText() != null &&
                            bookPriceEditText.getText().toString().trim().length() > 0) {
                        bookPrice = Float.parseFloat(bookPriceEditText.getText().toString());
                        bookPriceEditText.setText(currencyFormatter.format(bookPrice));
                    } else
                        bookPrice = -1;
                }
            }
        }
    };

    /**
     * Leaves the screen without sending anything.
     */
    public void backButtonAction(View view) {
        finish();
    }

    /**
     * Price and description are checked in both modes. Edit mode then goes straight to the
     * sell-online choice, since edits send only those two values and no photo.
     */
    public void submitButtonAction(View view) {
        // A price still being typed is read as focus leaves the field.
        bookPriceEditText.clearFocus();
        // checkPrice reads bookPrice, which clearFocus has just refreshed from the box.
        if (!checkPrice()) {
            Toast.makeText(ManualBookUploadActivity.this, "Please enter a price.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkDescription()) {
            Toast.makeText(ManualBookUploadActivity.this, "Please enter a description.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (toEditBook != null) {
            showSellOnlineDialog();
            return;
        }

        if (!checkTitle()) {
            Toast.makeText(ManualBookUploadActivity.this, "Please enter a title.", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty ISBN13 passes; any other value must be 13 characters.
        if (!checkISBN13()) {
            Toast.makeText(ManualBookUploadActivity.this, "Check that ISBN13 is exactly 13 digits long.", Toast.LENGTH_SHORT).show();
            return;
        }

        // New listings continue to the photo prompt, and from there to the sell-online choice.
        showSubmitDialog();
    }

    /**
     * Yes hands over to the camera, and the flow resumes in onActivityResult. No skips straight to
     * the sell-online choice and leaves imageBitmap unchanged.
     */
    private void showSubmitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Submit Textbook Photo");
        builder.setMessage("Would you like to take a picture?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                dispatchTakePictureIntent();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                showSellOnlineDialog();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Both answers start background work: Yes looks up buyback offers for the ISBN10, and No saves
     * or edits the listing.
     */
    private void showSellOnlineDialog() {
        AlertDialog.Builder sellOnlineDialog = new AlertDialog.Builder(this);
        sellOnlineDialog.setTitle("Sell Book Online");
        sellOnlineDialog.setMessage("Would you like to sell the book online?");
        sellOnlineDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each AsyncTask instance can run only once, so each click creates a new one.
                new SubmitOnlineBook().execute();
            }
        });
        sellOnlineDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SubmitManualBook().execute();
            }
        });
        sellOnlineDialog.create().show();
    }

    /**
     * If no app can handle the capture intent, nothing happens and no further dialog appears.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or any other result ends the flow here; the user is back on the form
        // and must press submit again.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // With no output location set on the intent, the camera returns a small thumbnail
            // under the "data" extra, and that thumbnail is what gets uploaded.
            imageBitmap = (Bitmap) extras.get("data");
            showSellOnlineDialog();
        }
    }

    /**
     * This runs on the AsyncTask worker thread, since execute() blocks until the server replies.
     * If any step throws, it returns an empty reply.
     */
    public String POST(String url) {

        try {
            // Reads the user id saved under "id"; 0 is sent when none is stored.
            SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            int userID = preferences.getInt("id", 0);
            // instantiate OkHttpClient and MultipartBody.Builder
            OkHttpClient client = new OkHttpClient();
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
            requestBodyBuilder.setType(MultipartBody.FORM);

            // convert bitmap image to bytes and set to request body builder
            if (toEditBook == null) {
                if (imageBitmap != null) {
                    System.err.println("file size " + imageBitmap.getByteCount());
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // JPEG at quality 50 keeps the upload smaller than the raw bitmap whose byte
                    // count is logged above.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    byte byteArray[] = byteArrayOutputStream.toByteArray();
                    requestBodyBuilder.addFormDataPart("BookImage", "BookImage.jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), byteArray));
                } else
                    requestBodyBuilder.addFormDataPart("BookImage", "BookImage.jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), new byte[0]));
            }

            // The edit form sends only the new price, the listing's trade id and the description.
            if (toEditBook != null) {
                requestBodyBuilder.addFormDataPart("price", String.valueOf(bookPrice));
                requestBodyBuilder.addFormDataPart("id", toEditBook.getTrade_id());
                requestBodyBuilder.addFormDataPart("desc", bookDescriptionEditText.getText().toString());
            } else {

                Log.d("-----", "trying to submit book");
                Log.d("-----", "title: " + bookTitleEditText.getText().toString());
                Log.d("-----", "author: " + bookAuthorEditText.getText().toString());
                Log.d("-----", "isbn10: " + bookISBN10EditText.getText().toString());
                Log.d("-----", "isbn13: " + bookISBN13EditText.getText().toString());
                Log.d("-----", "professors: " + bookProfessorEditText.getText().toString());
                Log.d("-----", "courses: " + bookCourseEditText.getText().toString());
                Log.d("-----", "userId: " + String.valueOf(userID));
                Log.d("-----", "price: " + String.valueOf(bookPrice));
                Log.d("-----", "condition: " + bookDescriptionEditText.getText().toString());


                // bookPrice goes out as Java float text, so 12.5 becomes "12.5"; img_path is
                // always sent empty.
                requestBodyBuilder.addFormDataPart("title", bookTitleEditText.getText().toString())
                        .addFormDataPart("author", bookAuthorEditText.getText().toString())
                        .addFormDataPart("isbn10", bookISBN10EditText.getText().toString())
                        .addFormDataPart("isbn13", bookISBN13EditText.getText().toString())
                        .addFormDataPart("professors", bookProfessorEditText.getText().toString())
                        .addFormDataPart("courses", bookCourseEditText.getText().toString())
                        .addFormDataPart("img_path", "")
                        .addFormDataPart("user_id", String.valueOf(userID))
                        .addFormDataPart("price", String.valueOf(bookPrice))
                        .addFormDataPart("condition", bookDescriptionEditText.getText().toString());
            }
            // build request body
            RequestBody requestBody = requestBodyBuilder.build();

            // build request
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // send request
            okhttp3.Response response = client.newCall(request).execute();
            // The whole body is read as a string. A non-success HTTP status still yields its body
            // here rather than an exception.
            json = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }

        return json;

    }

    /**
     * Sends price, trade id and description as JSON through the shared Volley queue and returns at
     * once. The reply arrives later on the main thread, where the listeners close the progress
     * dialog.
     */
    private void editBook() {
        try {
            JSONObject jsonObject = new JSONObject();

            System.err.println("price " + bookPriceEditText.getText().toString());
            // After focus leaves, the field holds currency text. Only text containing the locale's
            // currency symbol goes through the formatter, e.g. "$12.50" becomes 12.5. Any other
            // text is sent exactly as typed.
            if (bookPriceEditText.getText().toString().contains(currencyFormatter.getCurrency().getSymbol()))
                jsonObject.put("price", currencyFormatter.parse(bookPriceEditText.getText().toString()));
            else
                jsonObject.put("price", bookPriceEditText.getText().toString());
            jsonObject.put("id", toEditBook.getTrade_id());
            jsonObject.put("desc", bookDescriptionEditText.getText().toString());

            // Volley sends a request that has a JSON body as a POST.
            RequestQueue requestQueue = BooksmartApplication.requestQueue;
            JsonObjectRequest request = new JsonObjectRequest(editBookUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                System.err.println("response " + response);

                                // The server signals success with statuscode "0"; any other value
                                // leaves the activity open for another try.
                                if (response.getString("statuscode").equals("0")) {
                                    Toast.makeText(ManualBookUploadActivity.this,
                                            "The book was edited successfully.",
                                            Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent();

                                    // The returned listing's price mirrors the parsing above.
                                    // NumberFormat.parse gives a Long for whole values, so
                                    // "$12.00" is stored as "12" and "$12.50" as "12.5".
                                    if (bookPriceEditText.getText().toString().contains(currencyFormatter.getCurrency().getSymbol()))
                                        toEditBook.setPrice(String.valueOf(currencyFormatter.parse(bookPriceEditText.getText().toString())));
                                    else
                                        toEditBook.setPrice(bookPriceEditText.getText().toString());

                                    toEditBook.setBook_condition_desc(bookDescriptionEditText.getText().toString());
                                    // The caller gets the updated listing back under "toEditBook",
                                    // with "successful" set to true.
                                    i.putExtra("successful", true);
                                    i.putExtra("toEditBook", toEditBook);
                                    setResult(RESULT_OK, i);
                                    finish();

                                } else {
                                    Toast.makeText(ManualBookUploadActivity.this,
                                            "Oops something went wrong. Please try again.",
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure only closes the dialog and logs; the form stays filled so the user
                    // can submit again.
                    progressDialog.dismiss();
                    System.err.println("error " + error.getMessage());
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero and the -1 empty marker both fail, so a price must be strictly positive.
     */
    private boolean checkPrice() {
        return bookPrice > 0;
    }

    private boolean checkDescription() {
        return bookDescriptionEditText.getText().toString().trim().length() > 0;
    }

    private boolean checkTitle() {
        return bookTitleEditText.getText().toString().trim().length() > 0;
    }

    /**
     * Only the trimmed length is tested: 13 characters or an empty box pass, while 10 characters
     * fail.
     */
    private boolean checkISBN13() {
        int digits = bookISBN13EditText.getText().toString().trim().length();
        return digits == 13 || digits == 0;
    }

    /**
     * Looks up buyback offers for the typed ISBN10 and, if any exist, opens SellOnlineActivity
     * with them; it does not save the listing.
     */
    private class SubmitOnlineBook extends AsyncTask<Void, Void, Void> {
        String isbn10;
        boolean isBuybackAvailable;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here on the main thread, before the worker starts filling the list, keeps
            // results from an earlier lookup out of this one.
            progressDialog.show();
            buyBackBooks.clear();
            // Form text is read on the main thread before the worker starts.
            isbn10 = bookISBN10EditText.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();
                // Asks the price service for buyback prices in JSON, with the ISBN10 URL-encoded.
                Request request = new Request.Builder()
                        .url(BooksmartApplication.priceApiUrl + "13/rest/books" +
                        "?key=YOUR_CAMPUSBOOKS_API_KEY" +
                        "&f=search,prices" +
                        "&isbn=" + URLEncoder.encode(isbn10, "UTF-8") +
                        "&format=json" +
                        "&type=buyback")
                        .get()
                        .build();
                String responseString = client.newCall(request).execute().body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                // The expected shape is response.page.books holding total_results and a "book"
                // array; any missing key throws and lands in the catch below.
                JSONObject bookSearchJsonObject = jsonObject.getJSONObject("response").getJSONObject("page").getJSONObject("books");
                int totalResults = bookSearchJsonObject.getInt("total_results");
                JSONArray bookJsonArray = bookSearchJsonObject.getJSONArray("book");
                // Only the first matching book is read; an empty array throws before the flag is
                // set.
                JSONObject bookJsonObject = bookJsonArray.getJSONObject(0);
                boolean hasBuybackOffers = bookJsonObject.has("offers");

                // Buyback is reported only when the result count is nonzero and an "offers" object
                // is present.
                if (totalResults != 0 && hasBuybackOffers) {
                    isBuybackAvailable = true;
                    JSONObject offersJsonObj = bookJsonObject.getJSONObject("offers");
                    JSONArray groupJsonArray = offersJsonObj.getJSONArray("group");
                    // Offers come grouped by condition. Each group's name is stamped on every
                    // offer inside it, and each offer becomes one OnlineBookPrice.
                    for (int index = 0; index < groupJsonArray.length(); index++) {
                        JSONObject groupObj = groupJsonArray.getJSONObject(index);
                        JSONArray offerJsonArray = groupObj.getJSONArray("offer");
                        String conditionText = groupObj.getString("name");
                        for (int offerIndex = 0; offerIndex < offerJsonArray.length(); offerIndex++) {
                            JSONObject buyBookObj = offerJsonArray.getJSONObject(offerIndex);
                            JSONObject merchantObj = buyBookObj.getJSONObject("merchant");
                            String price = buyBookObj.getString("price");
                            OnlineBookPrice onlineBookPrice = new OnlineBookPrice();
                            onlineBookPrice.setMerchant_name(merchantObj.getString("name"));
                            onlineBookPrice.setMerchant_image(merchantObj.getString("image"));
                            onlineBookPrice.setCondition_text(conditionText);
                            onlineBookPrice.setPrice(price);
                            onlineBookPrice.setShipping_ground(price);
                            onlineBookPrice.setTotal_price(price);
                            onlineBookPrice.setLink(buyBookObj.getString("link"));
                            buyBackBooks.add(onlineBookPrice);
                        }
                    }
                } else {
                    isBuybackAvailable = false;
                }
                System.err.println("responseString " + responseString);
            } catch (Exception e) {
                // An exception leaves isBuybackAvailable as it stood. It starts false, so a failed
                // lookup shows the no-results dialog, while a throw after the flag is set opens
                // the list with the offers read so far.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground; the activity stays open underneath
            // either outcome.
            progressDialog.hide();

            if (isBuybackAvailable) {
                Intent sellOnlineIntent = new Intent(ManualBookUploadActivity.this, SellOnlineActivity.class);
                sellOnlineIntent.putExtra("prices", buyBackBooks);
                startActivity(sellOnlineIntent);
            } else {
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(ManualBookUploadActivity.this);
                errorDialog.setMessage("No merchants are offering buy back for this book.");
                errorDialog.setTitle("No Results Found");
                // The button only closes the dialog, leaving the user on the form.
                errorDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                AlertDialog alertDialog = errorDialog.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Saves the form: new listings go through POST and the reply handling below, and edits go
     * through editBook, whose own callbacks finish the work.
     */
    private class SubmitManualBook extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // editBook only queues a request, so in edit mode this returns at once and the
            // progress dialog is left to the Volley listeners.
            if (toEditBook != null) {
                editBook();
            } else {
                json = POST(submitBookUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the reply for a new listing is handled here.
            if (toEditBook == null) {
                progressDialog.dismiss();
                JSONObject jsonObject;
                try {
                    Log.e("json", json);
                    System.err.println("upload book response " + json);
                    // An empty reply from a failed POST is not valid JSON, so it reaches the catch
                    // and shows the generic error.
                    jsonObject = new JSONObject(json);
                    // Both "statuscode" and "message" must be present; a missing key also goes to
                    // the catch.
                    String statusCode = jsonObject.getString("statuscode");
                    String message = jsonObject.getString("message");
                    if (statusCode.equals("0")) {
                        if (toEditBook != null) {
                            Intent intent = new Intent();
                            intent.putExtra("successful", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(ManualBookUploadActivity.this, "Upload Successful!", Toast.LENGTH_SHORT)
                                    .show();
                            // On success the user moves on to UploadFinish, and this screen closes
                            // so back does not return to the filled form.
                            Intent intent = new Intent(ManualBookUploadActivity.this, UploadFinish.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A non-zero status shows the server's own message and keeps the form for
                        // another try.
                        Toast.makeText(ManualBookUploadActivity.this, message, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ManualBookUploadActivity.this, "Oops something went wrong. Please try again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
