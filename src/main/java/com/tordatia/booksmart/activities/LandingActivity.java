/*
 * Sign-in screen. signIn puts the trimmed username and the raw password into a JSON body. It
 * passes that body in a Bundle under LoginRequest.JSON_BODY to LoginTask, which calls
 * LoginRequest.makeRequest off the main thread. On a valid reply, LoginTask stores the reply
 * through writeToDatabase, opens Home and closes this screen. Otherwise it shows the server's
 * message, or a fixed text when no reply came. The progress dialog stays up from the click until
 * the reply is handled.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.edbert.library.network.sync.JsonResponseInterface;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.login.LoginRequest;
import com.tordatia.booksmart.login.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. RegistrationActivity closes it through thisActivity once a new user is signed up.
 */
public class LandingActivity extends AppCompatActivity {

    /**
     * Each onCreate overwrites this, so it holds the most recently created instance.
     */
    public static Activity thisActivity;
    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * Made non-cancelable so the user cannot dismiss it and send a second sign-in while one is
     * running.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        thisActivity = this;

        usernameEditText = findViewById(R.id.username_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Signing in...");
        progressDialog.setCancelable(false);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandingActivity.this, RegistrationActivity.class));
            }
        });
    }

    public void finishLandingActivity() {
        finish();
    }

    private void signIn() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", usernameEditText.getText().toString().trim());
            // The password is not trimmed, unlike the username, so leading or trailing spaces stay
            // part of it.
            jsonObject.put("password", passwordEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString(LoginRequest.JSON_BODY, jsonObject.toString());
        progressDialog.show();
        new LoginTask().execute(bundle);
    }

    private class LoginTask extends AsyncTask<Bundle, Void, JsonResponseInterface> {
        /**
         * One LoginRequest instance both sends the request and stores the reply.
         */
        private final LoginRequest loginRequest = LoginRequest.getInstance(LandingActivity.this);

        @Override
        protected JsonResponseInterface doInBackground(Bundle... bundles) {
            // A null result stands for no reply at all; onPostExecute maps it to "Could not reach
            // the server".
            return loginRequest.makeRequest(bundles[0]);
        }

        @Override
        protected void onPostExecute(JsonResponseInterface response) {
            // Dismissed before either branch, so the dialog never stays over Home or over the
            // error toast.
            progressDialog.dismiss();
            if (response != null && response.isValid()) {
                loginRequest.writeToDatabase(LandingActivity.this, response);
                startActivity(new Intent(LandingActivity.this, Home.class));
                finish();
            } else {
                // The cast relies on makeRequest returning a LoginResponse, whose message carries
                // the server's reason, such as "Invalid username or password" in the tests.
                String message = response == null ? "Could not reach the server" : ((LoginResponse) response).getMessage();
                Toast.makeText(LandingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
