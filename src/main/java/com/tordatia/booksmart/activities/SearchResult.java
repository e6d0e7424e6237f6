/*
 * Shows online-store textbook search results in a swipeable list, or requests the signed-in user's
 * own offered books. onCreate picks the mode. If the intent carries "searchedBooksResults", the
 * first page comes from the extras and reaching the end of the list starts a BookSearchTask for
 * the next page. Otherwise it requests the my-books URL for the stored user id. BookSearchTask
 * fetches the URL off the UI thread through POST, then in onPostExecute advances pageNumber,
 * refreshes totalPages and appends the parsed books to the adapter. pageNumber, totalPages, the
 * adapter and mAuthTask are shared between the scroll listener and the task callbacks.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.adapters.SearchBookResultsAdapter;
import com.tordatia.booksmart.listeners.EndlessScrollListener;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.utils.WebClientDevWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchResult 
 * 
 * @brief Provides an activity showing the textbooks found in online bookstores
 *  for the search criteria, or the user's offered books.
 *
 */
public class SearchResult extends Activity {
	
    /**
     * Same preferences file name that Splash reads and writes.
     */
    public static final String MyPREFERENCES = "logindetails" ;
    /**
     * Holds only the my-books task started in onCreate; paging tasks are not stored here, and both
     * task callbacks set it back to null.
     */
    private BookSearchTask mAuthTask = null;
    private String searchParams;
    private String searchString;
    private int totalPages;
    /**
     * Advances only when a response reaches onPostExecute, so a request for the same page can be
     * sent again if the list end is reached before that. With totalPages 3, requests go out with
     * page=1 and then page=2, after which pageNumber is 3 and paging stops.
     */
    private int pageNumber = 1;
    private ProgressDialog mProgressDialog;
    private ArrayList<OnlineBook> searchedBooks;
    SearchBookResultsAdapter adapter;
    /**
     * Tells onPostExecute whether to parse a search page or the my-books response.
     */
    private boolean isSearchedBooks = false;
    
    /**
     * Base URL; onLoadMore appends the API key, the search field and value, the page and the
     * format.
     */
    private static final String searchCampusBooksURL = BooksmartApplication.priceApiUrl + "13/rest/books?f=search&key=";
    private boolean isOfferBook = false;
    
    /**
     * The user id from preferences is appended directly.
     */
    private static final String myBooksURL = BooksmartApplication.backendUrl + "booksmart/my_books.php?id=";
    
    
    
    private SwipeListView list;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        
        list = (SwipeListView) findViewById(android.R.id.list);
        
        ImageButton backBtn= (ImageButton) findViewById(R.id.back_button);
	 	backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}) ;

        // Not cancelable, and shown only for the my-books request.
        mProgressDialog = new ProgressDialog(SearchResult.this);
        mProgressDialog.setMessage("Searching...");
        mProgressDialog.setCancelable(false);


        Bundle extras = getIntent().getExtras();
        
        // When set, tapping a result opens the manual upload screen instead of the price list.
        if (getIntent().hasExtra("offerBook")) {
        	isOfferBook = getIntent().getBooleanExtra("offerBook", false);
        }
        
        // The presence of this key selects search mode; all the paging state below is only set in
        // this branch.
        if (extras.containsKey("searchedBooksResults")) {
        	isSearchedBooks = true; 
            searchedBooks = (ArrayList<OnlineBook>) extras.get("searchedBooksResults");
            searchParams = extras.getString("searchParams");
            searchString = extras.getString("searchString");
            totalPages = extras.getInt("totalPages");
            
            adapter = new SearchBookResultsAdapter(this, searchedBooks);
            list.setAdapter(adapter);
            
            // Multiple-choice modal mode on the SwipeListView.
            list.setChoiceMode(SwipeListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                	Intent intent;
                	if(isOfferBook){ 	
                		 intent = new Intent( SearchResult.this,   ManualBookUploadActivity.class );
                		
                	}else{

                        intent = new Intent( SearchResult.this,   BookPricesActivity.class );
                	}
                    // The position indexes searchedBooks, the list that was handed to the adapter.
                    intent.putExtra("onlineBook",  searchedBooks.get(position));
                    startActivity(intent) ;
                }
            });
            

            list.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                	Log.d("-----", "reached end of scroll");
                	try {

                		// Builds key=<api
                		// key>&<searchParams>=<searchString>&page=<pageNumber>&format=json, with
                		// each part URL-encoded as UTF-8; an encoding failure is caught below and
                		// only printed.
                		if(pageNumber < totalPages ){
                		// prepare book input search
                        new BookSearchTask(SearchResult.this).execute(searchCampusBooksURL 
                                + URLEncoder.encode( BooksmartApplication.BOOKSMART_API_KEY , "UTF-8") + "&" 
                                + URLEncoder.encode(searchParams, "UTF-8") +  "=" 
                                + URLEncoder.encode(searchString, "UTF-8") + "&page=" + URLEncoder.encode(String.valueOf(pageNumber), "UTF-8") +  "&format=json"
                                 );
                		}
            		
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                	
                    // Returns true whether or not a request was sent.
                    return true;
                }
            });
            
            
            // Mode 0 sets up the list without the long-press left offset.
            reload(0);
        }else{
            // get login details
            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

            showProgress(true);
            mAuthTask = new BookSearchTask(SearchResult.this);
            mAuthTask.execute(myBooksURL + sharedpreferences.getInt("id", 0));
        }
        
        
 
    }

	/**
	 * Mode 1 opens rows on long press with a left offset; any other value turns long-press opening
	 * off. The numeric swipe values are passed to SwipeListView as they are.
	 */
	private void reload(int mode) {

        // raw SwipeListView swipe mode and swipe action values
		if (mode == 1) {
			list.setSwipeMode(3);
	        list.setSwipeActionLeft(0);
	        // 270 dp becomes 810 px at 480 dpi.
	        list.setOffsetLeft(convertDpToPixel(270f));
	        list.setAnimationTime(0);
	        list.setSwipeOpenOnLongPress(true);
		} else {
	        list.setSwipeMode(0);
	        list.setSwipeActionLeft(3);
	        list.setAnimationTime(0);
	        list.setSwipeOpenOnLongPress(false);
		}

	}
	
	/**
	 * Scales dp by densityDpi/160 and truncates toward zero. For example, 270 dp at 240 dpi gives
	 * 270 × 1.5 = 405 px.
	 */
	public int convertDpToPixel(float dp){
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return (int) px;
	}
	
    /**
     * hide keeps the dialog object, so the same ProgressDialog can be shown again.
     */
    private void showProgress(boolean show) {
        if (show) {
			// Show progress dialog
			mProgressDialog.show();
		} else {
			// Hide progress dialog
			mProgressDialog.hide();
		}
    }
    
    /**
     * The constructor ignores its argument; the task works directly on the enclosing activity's
     * fields. onPostExecute and onCancelled run on the UI thread.
     */
    public class BookSearchTask extends AsyncTask<String, Void, String> {
    	
    	public BookSearchTask(Activity activity){
    	}
    	
        @Override
        protected String doInBackground(String... uri) {
        	

            // Only the first URL is fetched.
            return POST(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            
            mAuthTask = null;
            showProgress(false);
        		try {
        			if (isSearchedBooks) {
        			    
        			    // Incremented before parsing, so a response that fails to parse still
        			    // moves paging to the next page.
        			    pageNumber++;
        			    
                        // JSON response for searched books
        				JSONObject resultObject = new JSONObject(result);
        				
        				// Expected shape: response.page.books holding total_results, total_pages
        				// and a book array.
        				JSONObject responseObject = resultObject.getJSONObject("response");
        				JSONObject pageObject = responseObject.getJSONObject("page");
        				JSONObject booksObject = pageObject.getJSONObject("books");
        				
        				int totalResults = booksObject.getInt("total_results");
        				// Overwrites the count passed in the intent, so the paging limit follows
        				// the latest response.
        				totalPages = booksObject.getInt("total_pages");
        				
        				if (totalResults > 0) {
        					JSONArray jArray = booksObject.getJSONArray("book");
        					
        					ArrayList<OnlineBook> newBooks = new ArrayList<OnlineBook>();
        					
        					Gson gson = new Gson(); 
        					
        	                for (int i = 0; i < jArray.length(); i++) {
        	                	// Each array element is turned back into a JSON string and mapped
        	                	// to OnlineBook by Gson.
        	                	newBooks.add(gson.fromJson(jArray.getString(i), OnlineBook.class));
        	                }
        	                
        	                adapter.addAll(newBooks);
                            adapter.notifyDataSetChanged();
        				} else {
        					// In search mode, a page with zero results shows the "no offered
        					// books" dialog.
        					alertMessage();
        				}
        				
        				
        			} else {
        				// JSON response for my (offered) books
                        System.err.println("my books response " + result);
        			}
        			
        		} catch (JSONException e) {
        			// POST returns "" on a network error; new JSONObject("") throws, and the error
        			// lands here and is only printed.
        			e.printStackTrace();
        		}
 
          
           
        }
        /**
         * Builds an informational dialog whose only button is OK.
         */
        public void alertMessage() {
        	
        	//Instantiating the Dialoginterface class (anonymous)

        	DialogInterface.OnClickListener  dialogClickListener = new DialogInterface.OnClickListener() {

        	    // Left empty; tapping OK just closes the dialog.
        	    public void onClick(DialogInterface dialog, int which) {

        	        //DO NOTHING

        	    }

        	};
        	//Instantiating the Builder class for Alert Dialog

        	AlertDialog.Builder builder = new AlertDialog.Builder(SearchResult.this);

        	//set properties for dialog

        	builder.setTitle("No Books Submitted");

        	builder.setMessage("You currently have no offered books").setPositiveButton("OK", dialogClickListener)
        	    .show();

        }

        @Override
        protected void onCancelled() {
        	// Clears the same state as onPostExecute so the progress dialog is not left showing.
        	mAuthTask = null;
        	showProgress(false);
        }
    }
    
    /**
     * Despite its name, this sends an HTTP GET with JSON Accept and Content-type headers and
     * returns the body as one string. It returns "" if any exception occurs, or "Did not work!" if
     * the entity stream is null.
     */
    public static String POST(String url){  
    	// get input stream from url
        InputStream inputStream = null;
        String result = "";
        try { 

        	HttpClient httpclient = WebClientDevWrapper.getNewHttpClient();
        	HttpGet httpget = new  HttpGet(url);
        	httpget.setHeader("Accept", "application/json");
        	httpget.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpget);
  
            inputStream = httpResponse.getEntity().getContent();
  
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            
            Log.i("result here ", result);
  
        } catch (Exception e) {  
            // String.valueOf makes a null message log as "null" instead of failing.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));  
        }  
        return result;       

    }
    
    /**
     * Joins the lines with no separator, so line breaks are dropped, and reads with the platform
     * default charset. The stream is closed even if reading fails.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
    	BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;
    
    }
}
