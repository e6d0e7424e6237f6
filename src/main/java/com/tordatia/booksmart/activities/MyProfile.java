/*
 * Shows and edits the signed-in user's profile, backed by the "logindetails" preferences. onCreate
 * wires the buttons and bottom navigation and queues a request for school names that feed the
 * school autocomplete; onResume refills the fields from preferences each time. updateProfile
 * validates the form, copies it into static fields and runs UserUpdateTask, whose static POST
 * builds the JSON body from those statics; on status "0" the school and email are written back to
 * preferences. logout wipes the preferences, signs out of Facebook login and opens
 * LandingActivity.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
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

public class MyProfile extends Activity  {
	/**
	 * Static so that the static POST helper can read these values; onResume sets userid and
	 * updateProfile sets the others before UserUpdateTask runs.
	 */
	private static int userid;
	private static String username;
	private static String email;
	private static String password;
	private TextView usernameLabel;
	private AutoCompleteTextView schoolET;
	private EditText emailET;
	private EditText passwordET;
	private EditText confirmPasswordET;
	private Button updateButton;
	private BottomNavigationView bottomNav;
	/**
	 * Holds the running update task; it is cleared in both onPostExecute and onCancelled.
	 */
	private UserUpdateTask mAuthTask = null;
	private static String url = BooksmartApplication.backendUrl + "booksmart/user_update.php";
	public static final String MyPREFERENCES = "logindetails" ;
	private SharedPreferences sharedpreferences;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled by the Volley response listener and handed to the ArrayAdapter in
	 * GetSchoolNames.onPostExecute.
	 */
	final private List<String> schoolNames = new ArrayList<>();
	private static String school;
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_profile);

		//shared preferences
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		emailET = findViewById(R.id.email_text);
		usernameLabel = findViewById(R.id.username_text);
		schoolET = findViewById(R.id.school_text);
		passwordET = findViewById(R.id.password_text);
		confirmPasswordET = findViewById(R.id.confirm_pasword_text);

		updateButton = findViewById(R.id.update_button);
		bottomNav = (BottomNavigationView) findViewById(R.id.nav_menu);
		bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				handleNavBarTapped(item);
				return true;
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateProfile();
			}
		});

		//logout
		Button logoutbutton=(Button)findViewById(R.id.logout_button);
		logoutbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		//progress
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Fetching schools...");
		mProgressDialog.setCancelable(false);
		// Shown before the school request is queued and dismissed in GetSchoolNames.onPostExecute.
		mProgressDialog.show();
		new GetSchoolNames().execute();
	}

	private class GetSchoolNames extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// The Volley request is only queued here, so doInBackground returns at once; the
			// listener adds names to schoolNames whenever the response is delivered.
			RequestQueue requestQueue = BooksmartApplication.requestQueue;

			String url = BooksmartApplication.backendUrl + "booksmart/inst_search.php?query=";
			StringRequest schoolNamesRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.err.println("school response "+ response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("results");
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject o = jsonArray.getJSONObject(i);
							// Each result contributes its "inst_name"; an exception on any element
							// stops the loop and keeps the names added so far.
							schoolNames.add(o.getString("inst_name"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			});
			requestQueue.add(schoolNamesRequest);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The adapter wraps schoolNames as it stands when this runs.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyProfile.this,android.R.layout.simple_list_item_1, schoolNames);
			schoolET.setAdapter(adapter);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Fields are reloaded on every resume, so unsaved edits are replaced by the stored values;
		// a missing id reads as -1.
		userid = sharedpreferences.getInt("id", -1);
		emailET.setText(sharedpreferences.getString("email", ""));
		usernameLabel.setText(sharedpreferences.getString("username", ""));
		schoolET.setText(sharedpreferences.getString("school", ""));
		passwordET.setText(sharedpreferences.getString("pass", ""));
		// The stored password fills both fields, so samePassword passes until one of them is
		// edited.
		confirmPasswordET.setText(sharedpreferences.getString("pass", ""));
		// Selecting the profile item runs the navigation listener, which only logs for
		// profile_button.
		bottomNav.setSelectedItemId(R.id.profile_button);
	}

	void updateProfile() {

		// Disabled first so that repeated taps cannot start a second update; each failing branch
		// re-enables it, and UserUpdateTask re-enables it after the response.
		updateButton.setEnabled(false);

		// noNullField shows its own toast and re-enables the button, so nothing more is needed
		// here when it returns false.
		if (noNullField()) {
			if (samePassword()) {

				email = emailET.getText().toString();
				// The username comes from a label; it is stored in the static field but is not
				// part of the POST body.
				username = usernameLabel.getText().toString();
				school = schoolET.getText().toString();
				password = passwordET.getText().toString();

				showProgress(true);
				mAuthTask = new UserUpdateTask(MyProfile.this);
				mAuthTask.execute(url);
			} else {
				Toast.makeText(MyProfile.this, "Password didn't match!",
						Toast.LENGTH_SHORT).show();

				updateButton.setEnabled(true);
			}

		}

	}

	void logout(){
		SharedPreferences.Editor editor = sharedpreferences.edit();

		// The first commit blanks username and password and drops the Facebook flag; clear then
		// removes every key, including id, email and school, before the second commit.
		editor.putString("username", "");
		editor.putString("pass", "");
		editor.remove("loggedInWithFacebook");
		editor.commit();
		editor.clear();
		editor.commit();

		LoginManager.getInstance().logOut();

		Intent appActivity = new Intent(MyProfile.this, LandingActivity.class);
		startActivity(appActivity);
		// Finishing removes this screen, so Back does not return to the signed-out profile.
		finish();
	}

	void handleNavBarTapped(MenuItem item) {
		final int itemId = item.getItemId();
		// Home, search and messages each start a new activity without finishing this one.
		if(itemId == R.id.home_button) {
			Log.d("-----", "home bottom nav pressed");
			startActivity(new Intent(MyProfile.this, Home.class));

		} else if(itemId == R.id.search_button) {
			Log.d("------", "search pressed");
			startActivity(new Intent(MyProfile.this, SearchBook.class));

		} else if(itemId == R.id.messages_button) {
			Log.d("------", "messages pressed");
			startActivity(new Intent(MyProfile.this, MessagesList.class));

		} else if(itemId == R.id.profile_button) {
			Log.d("------", "profile pressed");
		}

	}

	private boolean noNullField() {
		boolean good = true;
		int emailLen = emailET.getText().length();
		int usernameLen = usernameLabel.getText().length();
		int passwordLen = passwordET.getText().length();
		int confirmPassLen = confirmPasswordET.getText().length();

		// Checks stop at the first empty field, so only one toast shows at a time; school is not
		// checked and may be sent empty.
		if(emailLen == 0) {
			Toast.makeText(MyProfile.this, "Provide email!", Toast.LENGTH_SHORT).show();
			updateButton.setEnabled(true);

			good = false;
		} else if(usernameLen == 0) {
			Toast.makeText(MyProfile.this, "Provide username!", Toast.LENGTH_SHORT).show();
			updateButton.setEnabled(true);
			good=false;
		} else if(passwordLen == 0) {
			Toast.makeText(MyProfile.this, "Provide password!", Toast.LENGTH_SHORT).show();
			updateButton.setEnabled(true);
			good=false;
		} else if(confirmPassLen == 0) {
			Toast.makeText(MyProfile.this, "Confirm password!", Toast.LENGTH_SHORT).show();
			updateButton.setEnabled(true);
			good=false;
		}

		return good;

	}

	private boolean samePassword() {
		// An exact string comparison, so letter case and surrounding spaces both count.
		return passwordET.getText().toString().equals(confirmPasswordET.getText().toString());
	}

	private void showProgress(final boolean show) {
		// Only reads the animation duration; no progress view is shown.
		getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public static String POST(String url) {
		InputStream inputStream = null;
		String result = "";

		try {
			// 1.create HttpClient
			HttpClient httpclient = WebClientDevWrapper.getNewHttpClient();


			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

			String json = "";
			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			// On a fresh object, accumulate sets each key once; id is sent as a number and the
			// other three as strings.
			jsonObject.accumulate("school", school);
			jsonObject.accumulate("email", email);
			jsonObject.accumulate("id", userid);
			jsonObject.accumulate("password", password);

			// 4. convert JSONObject to JSON to String
			json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json);

			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the content
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if (inputStream != null)
				result = convertInputStreamToString(inputStream);

			else
				result = "Did not work!";
			Log.i("result here ",result);

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		// Returns "" if anything above throws, which makes the JSON parse in onPostExecute fail
		// and show "Update failed".
		return result;
	}

	// 11. convert inputstream to string
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			// Lines are joined with no separator because readLine drops the terminators.
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result;

	}

	public class UserUpdateTask extends AsyncTask<String, Void, String> {

		public Activity _act;

		public UserUpdateTask(Activity a) {
			_act = a;
		}

		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			// Cleared first so that a later tap can start a new task.
			mAuthTask = null;
			showProgress(false);

			try {
				JSONObject jObject = new JSONObject(result);
				String statuscode = jObject.getString("statuscode");
				String message = jObject.getString("message");

				// The server message is toasted in both branches; only on status "0" are school
				// and email saved, so the next onResume shows the new values. The password is not
				// written back.
				if(statuscode.equals("0")) {
					//success
					Toast.makeText(MyProfile.this, message,
							Toast.LENGTH_SHORT).show();

					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("school", school);
					editor.putString("email", email);
					editor.commit();
				} else {
					Toast.makeText(MyProfile.this, message,
							Toast.LENGTH_SHORT).show();
				}

				updateButton.setEnabled(true);

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MyProfile.this, "Update failed. Please try again.",
						Toast.LENGTH_SHORT).show();
				updateButton.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}

	}

}
