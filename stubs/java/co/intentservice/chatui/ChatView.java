// Stand-in for the ChatUI library (not served by any registry): only what MessageDetail calls,
// plus getters so tests can reach the pieces without R ids. Built in code (no XML resources):
// a scrolling column of message TextViews, below it an EditText and a "Send" Button.
package co.intentservice.chatui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.intentservice.chatui.models.ChatMessage;

public class ChatView extends LinearLayout {

    public interface OnSentMessageListener {
        boolean sendMessage(ChatMessage chatMessage);
    }

    private static final int SENT_BACKGROUND = 0xFF3F51B5;
    private static final int RECEIVED_BACKGROUND = 0xFFE0E0E0;

    private ScrollView scrollView;
    private LinearLayout messageContainer;
    private EditText inputEditText;
    private Button sendButton;
    private OnSentMessageListener onSentMessageListener;

    public ChatView(Context context) {
        super(context);
        init(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        scrollView = new ScrollView(context);
        messageContainer = new LinearLayout(context);
        messageContainer.setOrientation(VERTICAL);
        scrollView.addView(messageContainer, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputEditText = new EditText(context);
        inputEditText.setId(View.generateViewId());
        inputEditText.setHint("Type a message");
        inputRow.addView(inputEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setId(View.generateViewId());
        sendButton.setText("Send");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        inputRow.addView(sendButton, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void send() {
        String text = inputEditText.getText().toString();
        if (text.trim().isEmpty() || onSentMessageListener == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(text, System.currentTimeMillis(), ChatMessage.Type.SENT);
        if (onSentMessageListener != null && onSentMessageListener.sendMessage(chatMessage)) {
            addMessage(chatMessage);
            inputEditText.setText("");
        }
    }

    /** Appends a message at the bottom: sent ones on the right in blue, received ones on the left in grey. */
    public void addMessage(ChatMessage chatMessage) {
        boolean sent = chatMessage.getType() == ChatMessage.Type.SENT;
        TextView bubble = new TextView(getContext());
        bubble.setText(chatMessage.getMessage());
        bubble.setTag(chatMessage);
        bubble.setTextColor(sent ? Color.WHITE : Color.BLACK);
        bubble.setBackgroundColor(sent ? SENT_BACKGROUND : RECEIVED_BACKGROUND);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = sent ? Gravity.END : Gravity.START;
        params.setMargins(pad, pad / 2, pad, pad / 2);
        messageContainer.addView(bubble, params);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public void setOnSentMessageListener(OnSentMessageListener onSentMessageListener) {
        this.onSentMessageListener = onSentMessageListener;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    /** The column of shown messages: one TextView per message, in order, tagged with its ChatMessage. */
    public ViewGroup getMessageContainer() {
        return messageContainer;
    }
}
