/*
 * Lists the logged-in user's recent conversations in a swipeable list, one row per Message, and
 * lets the user open or delete a thread. onCreate sets up the spinner, the swipe menu, the list
 * callbacks and the bottom navigation, then starts RetrieveRecentMessages. That task posts
 * "retrieve_recent" and fills the shared messages list behind RetrieveMessagesAdapter. Tapping a
 * row opens MessageDetail with that row's user id, and tapping Delete on a swiped row runs
 * DeleteMessage, which removes the row only after the server reports success. The single
 * ProgressDialog is hidden rather than dismissed, so it can be shown again while deleting.
 */
package com.tordatia.booksmart.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.adapters.RetrieveMessagesAdapter;
import com.tordatia.booksmart.pojo.Message;
import com.tordatia.booksmart.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesList extends AppCompatActivity {
    public static final String MyPREFERENCES = "logindetails";
    BottomNavigationView bottomNavBar;
    // array of Messages listing all the recent Messages conversations of the logged in user
    private final List<Message> messages = new ArrayList<>();

    private SwipeMenuListView messagesListView;
    /**
     * Created when the first response arrives. DeleteMessage removes entries from messages and
     * then notifies this adapter, which was built over that same list.
     */
    private RetrieveMessagesAdapter retrieveMessagesAdapter;
    private ProgressDialog progressDialog;

    private final SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is the only item the menu creator adds, the Delete button. Position is the
            // swiped row and is later used to index messages.
            if (index == 0) {
                progressDialog.setMessage("Deleting...");
                progressDialog.show();
                new DeleteMessage(position).execute();
            }
            return false;
        }
    };

    /**
     * Create the intent to open the MessageDetail activity when a message is tapped
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent nextPageIntent = new Intent(MessagesList.this, MessageDetail.class);
            // The row's "user" field becomes the otherId that MessageDetail uses for all of its
            // requests.
            nextPageIntent.putExtra("otherId", messages.get(position).getUserId());
            startActivity(nextPageIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);
        messagesListView = findViewById(R.id.messagesListView);
        bottomNavBar = findViewById(R.id.nav_menu);
        // Creating a progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Stays up until RetrieveRecentMessages gets a response or an error, and cannot be
        // cancelled by the user.
        progressDialog.show();
        // Creating the menus for swipe to delete
        createListViewMenu();
        // Setting callbacks in the listview
        messagesListView.setOnMenuItemClickListener(onMenuItemClickListener);
        messagesListView.setOnItemClickListener(onItemClickListener);
        // Only swipe from right to left in listview
        messagesListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Bottom navigation bar
        bottomNavBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every branch except messages starts a new activity; the messages branch only
                // logs, because this screen is already showing. Returning true shows the tapped
                // item as selected.
                int itemId = item.getItemId();
                if (itemId == R.id.home_button) {
                    Log.d("-----", "home bottom nav pressed");
                    Intent homePage = new Intent(MessagesList.this, Home.class);
                    startActivity(homePage);
                } else if (itemId == R.id.search_button) {
                    Log.d("------", "search pressed");
                    Intent searchPage = new Intent(MessagesList.this, SearchBook.class);
                    startActivity(searchPage);
                } else if (itemId == R.id.messages_button) {
                    Log.d("------", "messages pressed");
                } else if (itemId == R.id.profile_button) {
                    Log.d("------", "profile pressed");
                    Intent profilePage = new Intent(MessagesList.this, MyProfile.class);
                    startActivity(profilePage);
                }
                return true;
            }
        });
        new RetrieveRecentMessages().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-selects the messages tab each time the screen comes back. If that fires the listener,
        // its messages branch only logs, so nothing is started.
        bottomNavBar.setSelectedItemId(R.id.messages_button);
    }

    /**
     * Installs a creator that gives each row one red Delete item, 90 dp wide converted to pixels
     * for this screen.
     */
    private void createListViewMenu() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                // set item title
                item.setTitle("Delete");
                // set item title color and font size
                item.setTitleColor(Color.WHITE);
                item.setTitleSize(15);
                // set item background
                item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                item.setWidth((int) Utils.convertDpToPixel(90, MessagesList.this));
                // add to menu
                menu.addMenuItem(item);
            }
        };
        messagesListView.setMenuCreator(swipeMenuCreator);
    }

    /**
     * Posts "retrieve_recent" with the user id, which is 0 when none is stored. doInBackground
     * only queues the request, and Volley runs the listeners on the main thread, where the list
     * and dialog are updated.
     */
    private class RetrieveRecentMessages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonRequestParams = new JSONObject();
            RequestQueue volleyRequestQueue = BooksmartApplication.requestQueue;
            // Adding parameters
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                jsonRequestParams.put("user_id", sharedPreferences.getInt("id", 0));
                jsonRequestParams.put("action", "retrieve_recent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Perform volley request to perform CRUD operations on messages
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                getApplicationContext().getString(R.string.messages_url),
                jsonRequestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Rows are appended in server order. A missing field throws
                            // JSONException before setAdapter runs, so no adapter is set and no
                            // rows are shown, even those already parsed.
                            JSONArray messagesArray = (JSONArray) response.get("messages");
                            // Looping through messages
                            for (int i = 0; i < messagesArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) messagesArray.get(i);
                                Message tempMessage = new Message();
                                tempMessage.setId(jsonObject.getString("id"));
                                tempMessage.setTime(jsonObject.getString("time"));
                                tempMessage.setUserId(jsonObject.getString("user"));
                                tempMessage.setUserName(jsonObject.getString("username"));
                                tempMessage.setToId(jsonObject.getString("to_id"));
                                tempMessage.setUnread(jsonObject.getString("unread"));
                                tempMessage.setBody(jsonObject.getString("body"));
                                messages.add(tempMessage);
                            }
                            // The adapter wraps the same messages list that the click and delete
                            // handlers index, so positions in the list view match indexes in
                            // messages.
                            retrieveMessagesAdapter = new RetrieveMessagesAdapter(
                                MessagesList.this,
                                R.layout.retrieve_messages_row,
                                messages
                            );
                            messagesListView.setAdapter(retrieveMessagesAdapter);
                            progressDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        System.err.println("error " + error.getMessage());
                    }
                }
            );
            // Sending request to server
            volleyRequestQueue.add(jsonObjectRequest);
            return null;
        }

        /**
         * Runs as soon as the request is queued, before any response, so nothing here can rely on
         * messages being loaded.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Deletes the whole conversation with one row's user and updates the list only when the server
     * answers "success" as "1".
     */
    private class DeleteMessage extends AsyncTask<Void, Void, Void> {
        /**
         * Row index captured when Delete is tapped.
         */
        int clickedPosition;

        public DeleteMessage(int clickedPosition) {
            this.clickedPosition = clickedPosition;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonRequestParams = new JSONObject();
            RequestQueue volleyRequestQueue = BooksmartApplication.requestQueue;
            // Adding parameters
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                jsonRequestParams.put("user_id", sharedPreferences.getInt("id", 0));
                jsonRequestParams.put("action", "delete");
                // The other user's id is read on the background thread when the task runs.
                jsonRequestParams.put("other_id", messages.get(clickedPosition).getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Perform volley request to perform CRUD operations on messages
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                getApplicationContext().getString(R.string.messages_url),
                jsonRequestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any other value, a missing key or any other exception shows the same
                            // retry toast; a Volley error only logs.
                            if (response.getString("success").equals("1")) {
                                // Removal by index shifts later rows up, and notifyDataSetChanged
                                // then redraws the list from messages.
                                messages.remove(clickedPosition);
                                retrieveMessagesAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                    MessagesList.this,
                                    "Oops there was some problem. Please try again.",
                                    Toast.LENGTH_SHORT
                                ).show();
                            }
                            progressDialog.hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Toast.makeText(
                                MessagesList.this,
                                "Oops there was some problem. Please try again.",
                                Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        System.err.println("error " + error.getMessage());
                    }
                }
            );
            // Sending request to server
            volleyRequestQueue.add(jsonObjectRequest);
            return null;
        }
    }
}
