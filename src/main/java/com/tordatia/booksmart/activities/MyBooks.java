/*
 * Lists the signed-in user's offered books and lets them act on each one. onCreate reads the saved
 * user id from the "logindetails" preferences, shows the shared progress dialog and runs
 * LoadMyBooks, which fetches JSON through the static POST helper and fills myBooksList and its
 * adapter. Tapping a row opens an action menu whose choices start DeleteBook (delete or mark
 * sold), the edit screen, or SubmitOnlineBook (buyback price lookup). Each task shows
 * mProgressDialog before its work and dismisses it afterward, and results that change a row are
 * written into myBooksList followed by notifyDataSetChanged.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.adapters.MyBooksAdapter;
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.tordatia.booksmart.pojo.StudentBookPrice;
import com.tordatia.booksmart.utils.WebClientDevWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBooks extends Activity {

	ListView myBooksListView;
	/**
	 * The query string ends in "id=" so that onCreate can append the numeric user id directly.
	 */
	String myBooksURL = BooksmartApplication.backendUrl + "booksmart/my_books.php?id=";
	String urlDelete = BooksmartApplication.backendUrl + "booksmart/delete_book.php";
	/**
	 * Row data shared by the adapter and every action; ListView positions index straight into this
	 * list because the adapter is built from it.
	 */
	private List<StudentBookPrice> myBooksList = new ArrayList<>();
	public static final String MyPREFERENCES = "logindetails";
	private MyBooksAdapter myBooksAdapter;
	/**
	 * Position of the last tapped row, kept so onActivityResult knows which entry the edit
	 * screen's returned book replaces; it is -1 until a row is tapped.
	 */
	private int clickedPosition = -1;
	/**
	 * One dialog shared by all background tasks through showProgress; it is non-cancelable, so the
	 * user cannot interact while a request runs.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybooks);
		
		myBooksListView = (ListView) findViewById(R.id.my_books_listview);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Processing...");
		mProgressDialog.setCancelable(false);
		
		//go to previous activity
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// The click listener is attached before any data arrives; rows only exist to tap once
		// LoadMyBooks sets an adapter.
		setupMyBooksList();
		
		SharedPreferences sp = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		
		showProgress(true);
		
		// A missing saved id falls back to 0, giving a URL that ends in "id=0".
		new LoadMyBooks(MyBooks.this).execute(myBooksURL + sp.getInt("id", 0));
	}

	private void setupMyBooksList() {
		myBooksListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, final int position, long id) {
						
						// Stored in the field as well as captured as final, because the edit flow
						// returns through onActivityResult, where this click's local position is
						// no longer available.
						clickedPosition = position;
						
						final StudentBookPrice selectedBook = myBooksList.get(position);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyBooks.this);
						builder.setTitle("Choose an action for "
								+ selectedBook.getTitle())
								.setNeutralButton("Cancel", null)
								.setItems(
										R.array.my_books_selected_options,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The 'which' argument contains
												// the index position
												// of the selected item

												if (which == 0 /* Mark book as sold */) {
													// The which index follows the order of entries in
													// R.array.my_books_selected_options, so reordering
													// that array changes which action each index
													// triggers.
													Log.d("------",
															"mark book as sold");
													showConfirmSoldDialog(position);
												} else if (which == 1 /*
																	 * Edit this
																	 * book
																	 */) {
													Log.d("------",
															"go to edit this book");
													editBook(position);
												} else if (which == 2 /*
																	 * Remove
																	 * this book
																	 * from sale
																	 */) {
													Log.d("------",
															"remove this book from sale");
													showConfirmDeleteDialog(position);
												} else if (which == 3 /*
																	 * Sell this
																	 * book online
																	 */) {
													Log.d("------",
															"sell book online view");
													
													// Passes the book object rather than its position;
													// the buyback lookup never touches myBooksList.
													new SubmitOnlineBook(selectedBook).execute();
												}
											}
										});
						builder.create().show();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 is the one editBook uses; a result is applied only when the edit screen
		// returns RESULT_OK and marks the intent with "successful".
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				
				if ( data.hasExtra("successful")) {
					// The edited book comes back under the same "toEditBook" key that editBook
					// sent it under, and it replaces the entry at clickedPosition in place.
					StudentBookPrice b = (StudentBookPrice) data.getSerializableExtra("toEditBook");
					myBooksList.set(clickedPosition, b);
					myBooksAdapter.notifyDataSetChanged();
				}
			}
		 }
	}

	// Launch edit existing book
	void editBook(int position) {
		// The book travels as an extra and is read back with getSerializableExtra; its position
		// goes along with it.
		Intent intent = new Intent(this, ManualBookUploadActivity.class);
		intent.putExtra("toEditBook", myBooksList.get(position));
		intent.putExtra("toEditBookPosition", position);
		startActivityForResult(intent, 0);
	}

	// Confirm mark book as sold dialog
	private void showConfirmSoldDialog(final int clickedPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MyBooks.this);
		builder.setMessage(
				"Are you sure you want to mark this books as sold?")
				.setCancelable(false).setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// true selects the sold variant of DeleteBook, which adds a "sold" flag to
						// the same request sent to delete_book.php.
						new DeleteBook(clickedPosition, true).execute();
					}
				});
		builder.create().show();
	}

	// Confirm book deletion dialog
	private void showConfirmDeleteDialog(final int clickedPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MyBooks.this);
		builder.setMessage("Are you sure you want to delete this book?")
				.setCancelable(false).setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// false sends a plain delete that carries only the trade id.
								new DeleteBook(clickedPosition, false).execute();
							}
						});
		builder.create().show();
	}
	
	/**
	 * Looks up buyback offers by the book's ISBN-10, then either opens SellOnlineActivity with the
	 * collected offers or shows a no-results dialog.
	 */
	private class SubmitOnlineBook extends AsyncTask<Void, Void, Void> {
		
		private final String URL_ENTRY = BooksmartApplication.priceApiUrl + "13/rest/books?key=YOUR_CAMPUSBOOKS_API_KEY&f=search,prices&isbn=";
		
		ArrayList<OnlineBookPrice> buyBackBooks = new ArrayList<>();
		/**
		 * Starts false, so any exception thrown before offers are found leaves it false and the
		 * user sees the no-results dialog.
		 */
		boolean isBuybackAvailable;
		StudentBookPrice selectedBook;
		
		public SubmitOnlineBook(StudentBookPrice selectedBook) {
			this.selectedBook = selectedBook;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			String isbn10 = selectedBook.getIsbn_10();
			
			try {
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder()
						.url(URL_ENTRY + isbn10 + "&format=json&type=buyback")
						.get().build();

				// Runs synchronously on the AsyncTask worker thread; execute blocks until the
				// response arrives.
				Response response = client.newCall(request).execute();
				String responseString = response.body().string();

				// Parse response string to json obj
				JSONObject jsonObject = new JSONObject(responseString);

				// The expected shape is response.page.books, holding total_results and a book
				// array; any missing key throws JSONException, which the catch below absorbs.
				JSONObject responseObject = jsonObject.getJSONObject("response");
				JSONObject pageObject = responseObject.getJSONObject("page");
				JSONObject booksObject = pageObject.getJSONObject("books");

				int totalResults = booksObject.getInt("total_results");

				JSONArray bookArray = booksObject.getJSONArray("book");

				// Only the first book entry is read; an empty array throws here and ends in the
				// catch with isBuybackAvailable still false.
				JSONObject bookObject = bookArray.getJSONObject(0);

				// checks offers object for nil
				boolean hasBuybackOffers = bookObject.has("offers");
				// For example, total_results 3 with no "offers" key gives false, and total_results
				// 0 gives false whether or not offers are present.
				boolean hasBuybackPrice = totalResults != 0 && hasBuybackOffers;

				if (hasBuybackPrice) {
					isBuybackAvailable = true;

					JSONObject offersObject = bookObject
							.getJSONObject("offers");
					JSONArray groupArray = offersObject.getJSONArray("group");

					// Each group carries one condition name shared by all its offers, so a group
					// named "Good" with two offers yields two items whose condition_text is
					// "Good".
					for (int i = 0; i < groupArray.length(); ++i) {
						JSONObject singleGroupObject = groupArray
								.getJSONObject(i);

						JSONArray offerArray = singleGroupObject
								.getJSONArray("offer");
						String conditionName = singleGroupObject
								.getString("name");

						for (int j = 0; j < offerArray.length(); ++j) {
							JSONObject singleOfferObject = offerArray
									.getJSONObject(j);

							JSONObject merchantObject = singleOfferObject
									.getJSONObject("merchant");
							String merchantName = merchantObject
									.getString("name");
							String merchantImage = merchantObject
									.getString("image");
							String priceValue = singleOfferObject
									.getString("price");
							
							OnlineBookPrice item = new OnlineBookPrice();
							item.setMerchant_name(merchantName);
							item.setMerchant_image(merchantImage);
							item.setCondition_text(conditionName);
							// The single price string fills price, shipping_ground and total_price
							// alike.
							item.setPrice(priceValue);
							item.setShipping_ground(priceValue);
							item.setTotal_price(priceValue);
							item.setLink(singleOfferObject.getString("link"));
							buyBackBooks.add(item);
						}

					}
				} else {
					isBuybackAvailable = false;
				}

				System.err.println("responseString " + responseString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			showProgress(false);
			
			// Runs on the UI thread, which is why the intent and dialog are built here and not in
			// doInBackground.
			if (isBuybackAvailable) {
				
				Intent intent = new Intent(MyBooks.this, SellOnlineActivity.class);
				intent.putExtra("prices", buyBackBooks);
				intent.putExtra("studentBook", selectedBook);
				startActivity(intent);
				
			} else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyBooks.this);
				
				builder.setMessage("No merchants are offering buy back for this book.").setTitle(
						"No Results Found");
				
				builder.setPositiveButton("Okay", null);
				builder.create().show();
			}
		}
	}

	/**
	 * Sends one POST to delete_book.php for the row at clickedPosition; with sold set, the same
	 * call marks the book sold. On status "0" the row is also removed locally.
	 */
	private class DeleteBook extends AsyncTask<Void, Void, String> {
		
		int clickedPosition;
		boolean sold;
		
		public DeleteBook(int clickedPosition, boolean sold) {
			this.clickedPosition = clickedPosition;
			this.sold = sold;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			System.err.println("Delete book " + clickedPosition);
			String responseString = null;
			try {
				// The index captured at confirmation time is used both here and for removal in
				// onPostExecute.
				StudentBookPrice b = myBooksList.get(clickedPosition);
				OkHttpClient client = new OkHttpClient();

				JSONObject postData = new JSONObject();

				// The server identifies the listing by its trade id, not by its list position.
				postData.put("id", b.getTrade_id());
				if(sold) {
					postData.put("sold", "1");
				}
				
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());

				Request request = new Request.Builder()
						.url(urlDelete)
						.post(body)
						.build();

				Response response = client.newCall(request).execute();
				responseString = response.body().string();

				System.err.println("delete book response " + responseString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stays null if building the request, the call or the body read throws.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			showProgress(false);

			try {
				// A response that is not JSON with a "statuscode" string ends in the catch and
				// shows the same retry toast as a non-zero status.
				JSONObject jsonObject = new JSONObject(result);
				
				String statusCode = jsonObject.getString("statuscode");
				if (statusCode.equals("0")) {
					// Removing by index shifts later rows down by one; the adapter refresh brings
					// the ListView in line.
					myBooksList.remove(clickedPosition);
					myBooksAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MyBooks.this, "Oops there was some problem. Please try again.", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MyBooks.this, "Oops there was some problem. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// fetches my books list by doing an api call
	public class LoadMyBooks extends AsyncTask<String, Void, String> {

		public Activity _act;

		public LoadMyBooks(Activity a) {
			_act = a;
		}

		@Override
		protected String doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			return POST(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes even when parsing fails.
			showProgress(false);
			
			try {
				System.err.println("my books response " + result);
				// POST returns "" after a network exception; new JSONObject("") throws
				// JSONException, which leads to the toast below.
				JSONObject mainJSONObject = new JSONObject(result);
				JSONArray jArray = mainJSONObject.getJSONArray("results");
				Gson gson = new Gson();

				myBooksList = new ArrayList<StudentBookPrice>();

				for (int i = 0; i < jArray.length(); i++) {
					// Each array element is read back as a JSON string with getString, then Gson
					// maps it onto StudentBookPrice fields.
					myBooksList.add(gson.fromJson(jArray.getString(i),
							StudentBookPrice.class));
				}

				// The adapter is created only when there is at least one book; an empty result
				// shows the "No Books Submitted" dialog instead.
				if (myBooksList.size() > 0) {

					myBooksAdapter = new MyBooksAdapter(MyBooks.this, R.layout.my_books_row_layout, myBooksList);
					myBooksListView.setAdapter(myBooksAdapter);
					myBooksAdapter.notifyDataSetChanged();
				} else // server empty display alert
				{
					alertMessage();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MyBooks.this, "Oops there was some problem. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}

		public void alertMessage() {
			// The listener does nothing; tapping OK simply closes the dialog.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyBooks.this);

			builder.setTitle("No Books Submitted");
			builder.setMessage("You currently have no offered books")
					.setPositiveButton("OK", dialogClickListener).show();
		}

		@Override
		protected void onCancelled() {
			// Keeps the shared dialog from staying on screen if the load is cancelled.
			showProgress(false);
		}
	}
	
	/**
	 * Each call shows or dismisses the single shared dialog; no count of running tasks is kept.
	 */
	private void showProgress(boolean show) {
		if(show) {
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
		}
	}

	// uses http get to return json string of books from db
	public static String POST(String url) {
		// result stays "" when an exception is thrown and becomes "Did not work!" when the entity
		// has no content stream; both cause JSON parsing in the caller to fail.
		InputStream inputStream = null;
		String result = "";

		try {

			// create HttpClient
			HttpClient httpclient = WebClientDevWrapper.getNewHttpClient();
			HttpGet get = new HttpGet(url);
			// set headers
			get.setHeader("Accept", "application/json");
			get.setHeader("Content-type", "application/json");

			// execute GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(get);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputStream to String
			if (inputStream != null)

				result = convertInputStreamToString(inputStream);

			else
				result = "Did not work!";
			Log.i("result here ", result);

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	// converts the server response to a readable string
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// readLine strips line terminators, so a body "{\n\"results\":[]\n}" comes back as
		// "{\"results\":[]}". No charset is given, so the reader uses the platform default.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			// The stream is closed even if a read throws; the exception still propagates to POST,
			// which logs it and returns "".
			inputStream.close();
		}
		return result;
	}
}
