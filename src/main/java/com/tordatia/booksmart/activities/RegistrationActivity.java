/*
 * Registers a new account. onCreate shows a blocking progress dialog and starts GetSchoolNames,
 * which queues a Volley GET whose listener fills schoolNames for the school field's autocomplete.
 * registerButtonTapped checks the network and the input, copies the form into static fields, and
 * starts UserRegistrationTask, whose background POST reads those statics to build a JSON body. On
 * a "0" status code the reply's id and the user's details go to the "logindetails" preferences,
 * Home starts, and both LandingActivity and this activity finish; otherwise the server's message
 * is shown. One progress dialog serves both the school fetch and the registration call.
 */
package com.tordatia.booksmart.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.utils.Utils;
import com.tordatia.booksmart.utils.WebClientDevWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {
    private EditText emailEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private AutoCompleteTextView schoolEditText;
    private EditText referralCodeEditText;
    /**
     * These are static so the static POST method can read them. registerButtonTapped must assign
     * all five before UserRegistrationTask starts, because POST reads them on the worker thread.
     */
    private static String uname;
    private static String pass;
    private static String referralCode;
    private static String email;
    private static String school;

    /**
     * Preferences file name. The saved username, school, email and id can only be read back
     * through this same name.
     */
    public static final String MyPREFERENCES = "logindetails";
    private SharedPreferences sharedPreferences;

    private ProgressDialog mProgressDialog;

    /**
     * Filled by the school-list response listener and handed by reference to the autocomplete
     * adapter.
     */
    private List<String> schoolNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);

        schoolNames = new ArrayList<String>();

        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        usernameEditText = (EditText) findViewById(R.id.username_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_edit_text);
        schoolEditText = (AutoCompleteTextView) findViewById(R.id.school_edit_text);
        referralCodeEditText = (EditText) findViewById(R.id.referral_code_edit_text);

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Not cancelable, so the user can't dismiss it while the school list loads.
        // GetSchoolNames.onPostExecute dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Fetching schools...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Suggestions appear after a single typed character.
        schoolEditText.setThreshold(1);
        
        new GetSchoolNames().execute();

    }

    public void backButtonTapped(View view) {
        Intent intent = new Intent(this, LandingActivity.class);
        startActivity(intent);
    }

    public void registerButtonTapped(View view) {
        // Connectivity is checked first, so when offline no validation toast appears and no
        // request starts.
        if(!Utils.isNetworkAvailable(RegistrationActivity.this)){
            Toast.makeText(RegistrationActivity.this, "No internet connection available", Toast.LENGTH_SHORT).show();
            return;
        }
        String emailFromInput = emailEditText.getText().toString().trim();
        String usernameFromInput = usernameEditText.getText().toString().trim();
        String passwordFromInput = passwordEditText.getText().toString().trim();
        String confirmPasswordFromInput = confirmPasswordEditText.getText().toString().trim();


        // do some input validation here
        if (emailFromInput.equals("")) {
            Toast.makeText(this, "Please enter email", Toast.LENGTH_SHORT).show();
            return;
        }
        if (usernameFromInput.equals("")) {
            Toast.makeText(this, "Please enter username", Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is measured after trimming, so "  abcd " (4 characters) is rejected.
        if (usernameFromInput.length() < 5) {
            Toast.makeText(this, "Username too short!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (passwordFromInput.equals("")) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both passwords are compared after trimming, so "secret " and "secret" count as a match.
        if (!passwordFromInput.equals(confirmPasswordFromInput)) {
            Toast.makeText(this, "Passwords don't match", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only pass uses the trimmed value; email, uname, school and referralCode take the raw
        // field text. School and referral code are not checked, so they may be empty strings.
        email = emailEditText.getText().toString();
        uname = usernameEditText.getText().toString();
        pass = passwordFromInput;
        school = schoolEditText.getText().toString();
        referralCode = referralCodeEditText.getText().toString();
        // The dialog is shown before the task starts; onPostExecute or onCancelled hides it.
        showProgress(true);
        new UserRegistrationTask().execute(new String[]{BooksmartApplication.backendUrl + "booksmart/register.php"});
    }

    public void signInButtonTapped(View view) {
        Intent intent = new Intent(this, LandingActivity.class);
        startActivity(intent);
    }


    /**
     * Runs on the worker thread for UserRegistrationTask. Any exception (network, JSON building or
     * entity creation) is only logged, and the empty string is returned; a null body stream yields
     * "Did not work!". Neither value parses as JSON, so both end in the "Registration failed"
     * toast in onPostExecute.
     */
    public static String POST(String url) {
        InputStream inputStream = null;
        String result = "";
        try {


            // 1. create HttpClient
            HttpClient httpClient = WebClientDevWrapper.getNewHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            String json = "";

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // Each key is written once on a fresh object, so accumulate stores single values
            // rather than arrays.
            jsonObject.accumulate("username", uname);
            jsonObject.accumulate("email", email);
            jsonObject.accumulate("school", school);
            jsonObject.accumulate("password", pass);
            jsonObject.accumulate("referral_code", referralCode);

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);

            // 6. set httpPost Header
            httpPost.setHeader("Accept", "application/json");
            // Marks the body as JSON and asks for a JSON reply.
            httpPost.setHeader("Content-type", "application/json");

            // 7. Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // 8. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 9. convert inputStream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

            Log.i("result here ", result);

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 10. return result
        return result;
    }

    /**
     * readLine drops line terminators, so "{\n\"a\":1\n}" becomes "{\"a\":1}", which still parses
     * as JSON. The stream is closed in finally even if reading throws.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;

    }

    /**
     * Inner, non-static class so that onPostExecute can reach the activity's preferences, dialog
     * and finish().
     */
    public class UserRegistrationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0]);
        }

        @Override
        protected void onPostExecute(String returnMessage) {
            showProgress(false);
            try {
                // The reply must be an object with string "statuscode" and "message" and, on
                // success, an integer "id". A missing key throws JSONException and leads to the
                // failure toast.
                JSONObject result = new JSONObject(returnMessage);
                String errorCode = result.getString("statuscode");
                String message = result.getString("message");
                // Only status "0" counts as success. Any other code shows the server's message and
                // leaves the form open for another attempt.
                if (errorCode.equals("0")) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username", uname);
                    editor.putString("school", school);
                    editor.putString("email", email);
                    editor.putInt("id", result.getInt("id"));
                    // commit writes synchronously, so the values are stored before Home starts.
                    editor.commit();
                    Intent intent = new Intent(RegistrationActivity.this, Home.class);
                    startActivity(intent);
                    // Finishes the LandingActivity held in its static thisActivity field, so Back
                    // from Home returns to neither the landing nor the registration screen.
                    LandingActivity landingActivityObject = (LandingActivity) LandingActivity.thisActivity;
                    landingActivityObject.finishLandingActivity();
                    RegistrationActivity.this.finish();

                } else {
                    Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(RegistrationActivity.this, "Registration failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * onPostExecute doesn't run after a cancel, so the dialog is hidden here instead.
         */
        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * The AsyncTask only enqueues a Volley request. Volley performs the call on its own threads
     * and calls the listeners on the main thread.
     */
    private class GetSchoolNames extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            RequestQueue requestQueue = BooksmartApplication.requestQueue;
            // The reply is read as an object with a "results" array whose entries carry
            // "inst_name". Names are appended in array order; a malformed entry stops the loop and
            // keeps the names added before it.
            StringRequest schoolNamesRequest = new StringRequest(Request.Method.GET,
                    BooksmartApplication.backendUrl + "booksmart/inst_search.php?query=",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.err.println("school response "+response);
                            try {
                                 JSONObject object=new JSONObject(response);
                                 JSONArray array=object.getJSONArray("results");
                                for (int i=0;i<array.length();i++){
                                    JSONObject schools=array.getJSONObject(i);
                                    schoolNames.add(schools.getString("inst_name"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            requestQueue.add(schoolNamesRequest);
            // Returns as soon as the request is queued, so onPostExecute can run before the
            // response arrives.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // The adapter wraps the same schoolNames list that the response listener appends to.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(RegistrationActivity.this,
                    android.R.layout.simple_list_item_1, schoolNames);
            schoolEditText.setAdapter(adapter);
        }
    }

    /**
     * Used by both tasks; the dialog keeps the "Fetching schools..." message set in onCreate.
     */
    private void showProgress(final boolean show) {
        if (show) {
            mProgressDialog.show();
        }
        else {
            mProgressDialog.dismiss();
        }
    }
}
