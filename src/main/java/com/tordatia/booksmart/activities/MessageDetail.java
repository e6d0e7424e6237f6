/*
 * Shows one chat thread between the logged-in user and the user whose id arrives as the "otherId"
 * extra, using a ChatView. onCreate shows a blocking spinner and starts GetMessages, which posts a
 * "retrieve" request to the messages URL. Its response fills the chat and only then attaches the
 * send listener, starts MarkReadMessages and lowers the stored message badge. Each typed message
 * goes through SendMessage, which posts a "send" request and calls a Parse Cloud function for a
 * push alert. All three tasks read the user id from the "logindetails" preferences and use otherId
 * as the other party.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.intentservice.chatui.ChatView;
import co.intentservice.chatui.models.ChatMessage;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.Message;
import com.tordatia.booksmart.utils.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetail extends Activity {
    /**
     * Preferences file holding the login data: "id" is sent as the user id in every request,
     * "username" prefixes push alerts, and "messageBadge" is lowered after the history loads.
     */
    public static final String MyPREFERENCES = "logindetails";
    private ChatView chatView;
    /**
     * Id of the other participant. It is sent as "other_id" in every request and compared with
     * each message's "from_id", and it stays null when the intent carries no such extra.
     */
    private String otherId;
    private ProgressDialog progressDialog;
    /**
     * Attached only after the history has loaded, so nothing can be sent while the spinner shows
     * or after loading failed.
     */
    ChatView.OnSentMessageListener onSentMessageListener = new ChatView.OnSentMessageListener() {
        @Override
        public boolean sendMessage(ChatMessage chatMessage) {
            System.err.println("message sent");
            // Connectivity is checked before anything is queued. When offline, the send is refused
            // and false is returned to ChatView instead of true.
            if (Utils.isNetworkAvailable(MessageDetail.this)) {
                new SendMessage(chatMessage.getMessage()).execute();
            } else {
                Toast.makeText(
                    MessageDetail.this,
                    "No Internet connection available",
                    Toast.LENGTH_SHORT
                ).show();
                return false;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        chatView = findViewById(R.id.chat_view);
        if (getIntent().hasExtra("otherId")) {
            otherId = getIntent().getStringExtra("otherId");
        }

        // Creating a progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the screen stays blocked until a response, a JSON error or a Volley
        // error dismisses the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // The task only queues the request and returns; the chat is filled later, in the Volley
        // listener.
        new GetMessages().execute();
    }

    /**
     * Get all previous messages between both users and display them on screen with the most recent message at bottom
     */
    private class GetMessages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonRequestParams = new JSONObject();
            RequestQueue volleyRequestQueue = BooksmartApplication.requestQueue;

            // Adding parameters
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // A missing "id" preference is sent as 0.
                jsonRequestParams.put("user_id", sharedPreferences.getInt("id", 0));
                jsonRequestParams.put("action", "retrieve");
                jsonRequestParams.put("other_id", otherId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Performing volley request to perform CRUD on messages
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                getApplicationContext().getString(R.string.messages_url),
                jsonRequestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Expects a "messages" array. A missing key or wrong type anywhere in
                            // it throws JSONException, which keeps any messages already added but
                            // skips the rest of the loop, the listener, the mark-read request and
                            // the badge update; the dialog is still dismissed.
                            JSONArray messages = (JSONArray) response.get("messages");
                            // Looping through messages
                            int numOfUnreadMessage = 0;
                            // Messages are added in the order the server returns them, so the
                            // newest is at the bottom only when the server lists the oldest first.
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject jsonObject = (JSONObject) messages.get(i);
                                Message tempMessage = new Message();
                                tempMessage.setId(jsonObject.getString("id"));
                                tempMessage.setTime(jsonObject.getString("time"));
                                tempMessage.setFromUserName(jsonObject.getString("from_username"));
                                tempMessage.setFromId(jsonObject.getString("from_id"));
                                tempMessage.setUnread(jsonObject.getString("unread"));
                                tempMessage.setBody(jsonObject.getString("body"));

                                // A message whose sender is otherId is shown as received and, when
                                // "unread" is "1", counted. Every other message is treated as sent
                                // by the logged-in user.
                                if (tempMessage.getFromId().equals(otherId)) {
                                    if (tempMessage.getUnread().equals("1")) numOfUnreadMessage++;
                                    long messageTimeMillis = 0;
                                    // Time text is interpreted in the device's default time zone.
                                    // On a ParseException the timestamp stays 0, the epoch.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date receivedDate = sdf.parse(tempMessage.getTime());
                                        messageTimeMillis = receivedDate.getTime();
                                    } catch (java.text.ParseException e) {
                                        e.printStackTrace();
                                    }
                                    ChatMessage receivedChatMessage = new ChatMessage(
                                        tempMessage.getBody(),
                                        messageTimeMillis,
                                        ChatMessage.Type.RECEIVED
                                    );
                                    chatView.addMessage(receivedChatMessage);
                                } else {
                                    // Same conversion as the received branch, but the message is
                                    // shown as sent and is never counted as unread.
                                    long messageTimeMillis = 0;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date receivedDate = sdf.parse(tempMessage.getTime());
                                        messageTimeMillis = receivedDate.getTime();
                                    } catch (java.text.ParseException e) {
                                        e.printStackTrace();
                                    }
                                    ChatMessage sentChatMessage = new ChatMessage(
                                        tempMessage.getBody(),
                                        messageTimeMillis,
                                        ChatMessage.Type.SENT
                                    );
                                    chatView.addMessage(sentChatMessage);
                                }
                            }
                            chatView.setOnSentMessageListener(onSentMessageListener);

                            // Mark messages as read after the above task has been completed
                            new MarkReadMessages().execute();
                            // Subtracts only this thread's unread count: a stored badge of 5 with
                            // 2 unread received messages becomes 3. When the key is absent nothing
                            // is written, and commit saves synchronously.
                            SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (sharedPreferences.contains("messageBadge")) {
                                editor.putInt(
                                    "messageBadge",
                                    sharedPreferences.getInt("messageBadge", 0) - numOfUnreadMessage
                                );
                            }
                            editor.commit();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // On a network or server error the dialog closes, but the chat stays empty
                        // and no send listener is attached.
                        System.err.println("error " + error.getMessage());
                    }
                }
            );

            // Sending request to server
            volleyRequestQueue.add(jsonObjectRequest);

            return null;
        }
    }

    /**
     * Mark the messages of this conversation as read on the server
     */
    private class MarkReadMessages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Posts the "mark_read" action for this pair of users. The response body is ignored
            // and errors are only logged, so the badge update in GetMessages does not wait on this
            // request.
            JSONObject jsonRequestParams = new JSONObject();
            RequestQueue volleyRequestQueue = BooksmartApplication.requestQueue;
            // Adding parameters
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                jsonRequestParams.put("user_id", sharedPreferences.getInt("id", 0));
                jsonRequestParams.put("action", "mark_read");
                jsonRequestParams.put("other_id", otherId);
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

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.err.println("error " + error.getMessage());
                    }
                }
            );
            // Sending request to server
            volleyRequestQueue.add(jsonObjectRequest);
            return null;
        }
    }

    /**
     * Send the new message to the server and trigger a push notification to the other user
     */
    private class SendMessage extends AsyncTask<Void, Void, Void> {
        /**
         * The text is captured when the user sends, because the task reads it later on a
         * background thread.
         */
        private final String message;
        public SendMessage(String message) {
            this.message = message;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The push call below sits in the same try block as the request parameters, so a
            // JSONException while building them skips both the server request and the push.
            JSONObject jsonRequestParams = new JSONObject();
            RequestQueue volleyRequestQueue = BooksmartApplication.requestQueue;
            // Adding parameters
            SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            try {
                jsonRequestParams.put("user_id", sharedPreferences.getInt("id", 0));
                jsonRequestParams.put("action", "send");
                jsonRequestParams.put("other_id", otherId);
                jsonRequestParams.put("message", message);
                // Perform volley request to perform CRUD operations on messages
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        getApplicationContext().getString(R.string.messages_url),
                        jsonRequestParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                System.err.println("response " + response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.err.println("error " + error.getMessage());
                            }
                        }
                );
                // Sending request to server
                volleyRequestQueue.add(jsonObjectRequest);
                // The push call runs right after the request is queued, without waiting for the
                // server to confirm that the message was stored.
                int senderId = sharedPreferences.getInt("id", 0);
                String username = sharedPreferences.getString("username", "");
                //send push notification to user
                Map<String, String> params = new HashMap<String, String>();
                params.put("from_id", String.valueOf(senderId));
                params.put("to_id", otherId);
                // The alert is the sender's name followed by the message: username "reader1" and
                // message "hi" give "reader1: hi", and with no stored username it starts with ":
                // ".
                params.put("alert", username + ": " + message);
                // Parse runs the cloud function asynchronously; the callback only logs whether it
                // succeeded.
                ParseCloud.callFunctionInBackground("iosPush", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object res, ParseException e) {
                        if (e != null) {
                            System.err.println("Parse Cloud: message sending using Parse Failed");
                            System.err.println(e.getMessage());
                        } else {
                            System.err.println("Parse Cloud: message sent using Parse");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Closes this activity. The View parameter matches the signature Android needs for an onClick
     * handler declared in XML.
     */
    public void backButtonTapped(View view) {
        finish();
    }
}
