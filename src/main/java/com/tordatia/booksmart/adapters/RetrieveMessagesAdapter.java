/*
 * Lists messages showing the sender name, the body and only the date part of the timestamp,
 * recycling rows by caching their three text views in a tag. getCount and getItem read the held
 * list directly rather than the base ArrayAdapter storage, though both refer to the same list
 * object.
 */
package com.tordatia.booksmart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.Message;

import java.util.ArrayList;
import java.util.List;

public class RetrieveMessagesAdapter extends ArrayAdapter<Message> {
	// Use this to inflate rows.
	private Context context;
	private ArrayList<Message> messages;
	private int layoutId;

	public RetrieveMessagesAdapter(Context context, int textViewResourceId, List<Message> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The cast requires an ArrayList, and any other List type throws ClassCastException here.
		this.messages = (ArrayList<Message>) objects;
		this.layoutId = textViewResourceId;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing on size().
		if (messages == null) {
			return 0;
		}
		return messages.size();
	}
	
	@Override
	public Message getItem(int position) {
		return messages.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView userNameTextView;
		TextView messageBodyTextView;
		TextView dateTextView;
		
		if (convertView == null) {
			// Inflated against the parent without attaching, so the list supplies the layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.retrieve_messages_row, parent, false);
			userNameTextView = (TextView) convertView.findViewById(R.id.username_text_view);
			messageBodyTextView = (TextView) convertView.findViewById(R.id.message_body_text_view);
			dateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
			// Later calls that get this recycled row read the views from the tag and skip
			// findViewById.
			convertView.setTag(new ViewHolder(userNameTextView, messageBodyTextView, dateTextView));
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			userNameTextView = viewHolder.userNameTextView;
			messageBodyTextView = viewHolder.messageBodyTextView;
			dateTextView = viewHolder.dateTextView;
		}
		
		Message message = getItem(position);
		
		userNameTextView.setText(message.getUserName());
		messageBodyTextView.setText(message.getBody());
		
		// Show only the date part of the timestamp
		String time = message.getTime();
		// Keeps the text before the first space, so "date time" shows only "date"; a timestamp
		// with no space is shown whole, and a null time throws.
		time = time.split(" ")[0];
		dateTextView.setText(time);
		
		return convertView;

	}

	/**
	 * The final fields are set once when a row is inflated and reused for every item bound to that
	 * row.
	 */
	private static class ViewHolder {
		public final TextView userNameTextView;
		public final TextView messageBodyTextView;
		public final TextView dateTextView;

		public ViewHolder(TextView userNameTextView, TextView messageBodyTextView, TextView dateTextView) {
			this.userNameTextView = userNameTextView;
			this.messageBodyTextView = messageBodyTextView;
			this.dateTextView = dateTextView;
		}
	}
}
