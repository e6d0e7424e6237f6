/*
 * Lets a user list a book for sale. The form is prefilled from the "onlineBook" extra, and the
 * user adds price, condition, courses and professors. The photo comes either from the "image"
 * extra or from CameraActivity. A submit tap validates the form, then UploadBookTask runs POST off
 * the main thread, which sends every field and the photo as one multipart form to the backend's
 * submit_book.php. The reply's "statuscode" decides the result: "0" opens UploadFinish and closes
 * this screen, and any other value shows the server's message. The submit button stays disabled
 * while a submission is in progress.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.OnlineBook;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BookUploadData extends AppCompatActivity {

    /**
     * The upload endpoint. It is handed to the task at submit time and used by POST.
     */
    private static final String url = BooksmartApplication.backendUrl + "booksmart/submit_book.php";
    /**
     * Name of the preferences file that POST reads the user id from.
     */
    public static final String MyPREFERENCES = "logindetails";
    /**
     * Request code for the camera screen. onActivityResult acts on this code only.
     */
    static final int choosePictureIntentCode = 100;
    /**
     * Set when an upload starts and cleared in onPostExecute or onCancelled.
     */
    private UploadBookTask uploadBookTask = null;
    private ProgressDialog progressDialog;
    private Button submitbtn;
    /**
     * Static, so it keeps the last response body across instances. POST empties it when its own
     * request throws.
     */
    private static String json = "";
    private ImageButton backbtn;
    /**
     * The photo that gets uploaded. It comes from the "image" extra or from the camera result.
     * While it is null, a submit tap asks for a photo instead of uploading.
     */
    private Bitmap imageBitmap;
    private EditText authors;
    private EditText isbn10;
    private EditText isbn13;
    private EditText title;
    private EditText pricetxt;
    private EditText bookCondition;
    private EditText bookProfessorTextView;
    private EditText bookCourseTextView;
    /**
     * Formats bookPrice as money in the device locale. For example, 12.5 shows as "$12.50" in a US
     * locale.
     */
    private NumberFormat currencyFormatter;
    /**
     * The price that is actually posted. -1 means no price has been entered. It changes only when
     * the price field loses focus, which a submit tap forces.
     */
    private float bookPrice = -1;



    /**
     * Switches the price field between a plain number while it has focus and a currency string
     * while it does not, and keeps bookPrice in step with the text.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // A price of 0 or more is swapped back to plain digits. With -1 the field text is
                // left as it is.
                if(bookPrice >= 0) {
                    // A float prints in its plain form: 12.5 gives "12.5" and 12 gives "12.0". The
                    // cursor then goes to the end so the user can keep typing.
                    pricetxt.setText(String.format("%s",bookPrice));
                    pricetxt.setSelection(pricetxt.getText().length());
                }
            } else {
                if (pricetxt.getText() != null && pricetxt.getText().toString().trim().length()>0) {
                    // The typed text is parsed as a plain float and then replaced with its
                    // currency form. For example, "12.5" sets bookPrice to 12.5 and shows "$12.50"
                    // in a US locale.
                    bookPrice = Float.parseFloat(pricetxt.getText().toString());
                    pricetxt.setText(currencyFormatter.format(bookPrice));
                } else {
                    // Blank text resets the price to the unset value.
                    bookPrice = -1;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_upload_data);

        backbtn = findViewById(R.id.back_button);
        title = findViewById(R.id.bookTitle);
        authors = findViewById(R.id.authorstxt);
        isbn10 = findViewById(R.id.isbn10txt);
        isbn13 = findViewById(R.id.isbn13Text);
        pricetxt = findViewById(R.id.priceOfBook);
        bookCondition = findViewById(R.id.bookContxt);
        submitbtn = findViewById(R.id.submitbtn);
        bookCourseTextView = findViewById(R.id.book_course_textview);
        bookProfessorTextView = findViewById(R.id.book_professor_textview);

        // The book's title, author and both ISBNs prefill the form, and the user can still edit
        // them.
        OnlineBook onlineBook = (OnlineBook) getIntent().getSerializableExtra("onlineBook");
        // A photo passed in here means submit uploads at once instead of asking for a picture
        // first.
        if (getIntent().hasExtra("image")){
            imageBitmap = (Bitmap) getIntent().getParcelableExtra("image");
        }
        title.setText(onlineBook.getTitle());
        authors.setText(onlineBook.getAuthor());
        isbn10.setText(onlineBook.getIsbn10());
        isbn13.setText(onlineBook.getIsbn13());
        currencyFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Attached before any submit so that the clearFocus call in the submit handler stores the
        // typed price in bookPrice before POST reads it.
        pricetxt.setOnFocusChangeListener(onFocusChangeListener);
        setupBackbtn();
        setupSubmitbtn();

        // Created once and reused: showProgress shows and hides this same dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both outcomes re-enable the submit button that was disabled by the tap that opened the
        // camera. On success the photo is read from the "img" extra, and the user must tap submit
        // again to upload it.
        switch (requestCode) {
            case (choosePictureIntentCode):
                if (resultCode == Activity.RESULT_OK) {
                    submitbtn.setEnabled(true);
                    imageBitmap = (Bitmap) data.getExtras().get("img");
                } else {
                    submitbtn.setEnabled(true);
                }
                break;
        }
    }

    private void setupSubmitbtn() {
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to prevent double submission. Every path below that does not start an
                // upload re-enables it. The no-photo path re-enables it in onActivityResult, or
                // when its prompt is cancelled.
                submitbtn.setEnabled(false);
                pricetxt.clearFocus();
                // With no photo yet, the form is not validated. The user is sent to CameraActivity
                // with "manual" set to 1.
                if (imageBitmap == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookUploadData.this);
                    alertDialogBuilder.setTitle("Please take a picture of your book")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent cameraIntent = new Intent(BookUploadData.this, CameraActivity.class);
                                    cameraIntent.putExtra("manual", 1);
                                    startActivityForResult(cameraIntent, choosePictureIntentCode);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    submitbtn.setEnabled(true);
                                }
                            }).show();
                } else {
                    // When validation fails, noNullField shows its own toast and re-enables the
                    // button.
                    if (noNullField()) {
                        // Only one ISBN needs its exact length, and only the length is checked,
                        // not the characters. For example, a 10-character ISBN10 passes even next
                        // to a 12-character ISBN13.
                        if (isbn10.getText().length() == 10 || isbn13.getText().length() == 13) {
                            showProgress(true);
                            uploadBookTask = new UploadBookTask(BookUploadData.this);
                            uploadBookTask.execute(url);
                        } else {
                            Toast.makeText(BookUploadData.this,"please provide valid ISBN10/ISBN13", Toast.LENGTH_SHORT).show();
                            submitbtn.setEnabled(true);
                        }
                    }
                }
            }
        });
    }

    private void setupBackbtn() {
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the required fields in order (title, author, at least one ISBN, price, condition). It
     * stops at the first empty one with a toast naming it and re-enables submit. Course and
     * professor may be empty. The price check looks at the field's text, not at bookPrice.
     */
    private boolean noNullField() {
        int tnum = title.getText().length();
        int anum = authors.getText().length();
        int inum10 = isbn10.getText().length();
        int inum13 = isbn13.getText().length();
        int pnum = pricetxt.getText().length();
        int bcnum = bookCondition.getText().length();
        if (tnum == 0) {
            Toast.makeText(BookUploadData.this, "Please provide book title!", Toast.LENGTH_SHORT).show();
            submitbtn.setEnabled(true);
            return false;
        }
        if (anum == 0) {
            Toast.makeText(BookUploadData.this, "Please provide book author(s)!", Toast.LENGTH_SHORT).show();
            submitbtn.setEnabled(true);
            return false;
        }
        if (inum10 == 0 && inum13 == 0) {
            Toast.makeText(BookUploadData.this, "Please provide ISBN10 or ISBN13!", Toast.LENGTH_SHORT).show();
            submitbtn.setEnabled(true);
            return false;
        }

        if (pnum == 0) {
            Toast.makeText(BookUploadData.this, "Please provide book price!", Toast.LENGTH_SHORT).show();
            submitbtn.setEnabled(true);
            return false;
        }
        if (bcnum == 0) {
            Toast.makeText(BookUploadData.this, "Please provide book condition!", Toast.LENGTH_SHORT).show();
            submitbtn.setEnabled(true);
            return false;
        }
        return true;
    }

    /**
     * hide keeps the dialog so a later show can reuse it.
     */
    private void showProgress(final boolean show) {
        if(show) {
            progressDialog.show();
        } else {
            progressDialog.hide();
        }

    }

    /**
     * Runs POST in the background on the URL given to execute, then reads the server's JSON reply
     * on the main thread.
     */
    public class UploadBookTask extends AsyncTask<String, Void, String> {

        public Activity _act;
        public UploadBookTask(Activity act) {
            _act = act;
        }

        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            uploadBookTask = null;
            showProgress(false);
            try {
                // When the request failed, the result is an empty string. It cannot be parsed, so
                // it falls to the catch below, which shows a retry toast and re-enables submit.
                Log.e("json",result);
                JSONObject jsonObj = new JSONObject(result);
                // Both keys must be present. A reply missing either one also goes to the catch.
                String status_code = jsonObj.getString("statuscode");
                String message = jsonObj.getString("message");
                // On success the user is sent to UploadFinish and this screen finishes, so going
                // back does not return to the filled form.
                if (status_code.equals("0")) {
                    Toast.makeText(BookUploadData.this, "Upload Successful!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BookUploadData.this, UploadFinish.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(BookUploadData.this,message, Toast.LENGTH_SHORT).show();
                    submitbtn.setEnabled(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(BookUploadData.this, "Upload failed. Please try again.", Toast.LENGTH_SHORT).show();
                submitbtn.setEnabled(true);
            }
        }

        @Override
        protected void onCancelled() {
            uploadBookTask = null;
            showProgress(false);
        }
    }

    /**
     * Builds the form from the current field values and bookPrice, sends it and waits for the
     * reply, then returns the response body text. It returns an empty string if building, sending
     * or reading throws. A non-success HTTP status is not treated as a failure here: its body is
     * returned as it is.
     */
    public String POST(String url) {
        try {

            // The user id is read from "id" and defaults to 0 when absent.
            SharedPreferences pref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            OkHttpClient client = new OkHttpClient();

            MultipartBody.Builder requestBody = new MultipartBody.Builder();
            requestBody.setType(MultipartBody.FORM);
            // The photo is sent as a JPEG at quality 50. Without a photo an empty image part is
            // still added, so every form carries a BookImage part.
            if (imageBitmap != null) {
                System.err.println("file size " + imageBitmap.getByteCount());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), outputStream.toByteArray());
                requestBody.addFormDataPart("BookImage","BookImage.jpg", imageBody);
            } else{
                byte[] bytes = new byte[0];
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
                requestBody.addFormDataPart("BookImage","BookImage.jpg", imageBody);
            }
            requestBody.addFormDataPart("title", title.getText().toString());
            requestBody.addFormDataPart("author", authors.getText().toString());
            requestBody.addFormDataPart("isbn10", isbn10.getText().toString());
            requestBody.addFormDataPart("isbn13", isbn13.getText().toString());
            requestBody.addFormDataPart("professors", bookProfessorTextView.getText().toString());
            requestBody.addFormDataPart("courses", bookCourseTextView.getText().toString());
            // img_path is sent empty; the image travels in the BookImage part.
            requestBody.addFormDataPart("img_path", "");
            requestBody.addFormDataPart("user_id",String.valueOf(pref.getInt("id",0)));
            // Sent as a float string, e.g. 12.5 becomes "12.5". It is "-1.0" if the price field
            // lost focus with no text in it.
            requestBody.addFormDataPart("price",String.valueOf(bookPrice));
            requestBody.addFormDataPart("condition",bookCondition.getText().toString());
            RequestBody form = requestBody.build();

            Request request = new Request.Builder().url(url).post(form).build();
            Response response = client.newCall(request).execute();

            // Saved in the static json field, which is what gets returned below.
            json = response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        return json;
    }
}
