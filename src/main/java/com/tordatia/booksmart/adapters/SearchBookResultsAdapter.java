/*
 * Displays book search results with author, title, edition, ISBN-13 and a cover loaded
 * asynchronously, reusing rows through a view holder. The list passed in is the same one given to
 * ArrayAdapter, and getView reads results from it by position.
 */
package com.tordatia.booksmart.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchBookResultsAdapter extends ArrayAdapter<OnlineBook>{
	
	private final Activity context;
	private final ArrayList<OnlineBook> searchedBooks;
	/**
	 * Universal Image Loader tracks requests per ImageView, so a new displayImage on a recycled
	 * row replaces its earlier request.
	 */
	public ImageLoader imageLoader;
		
	public SearchBookResultsAdapter(Activity context, ArrayList<OnlineBook> searchedBooks) {
		
		super(context, R.layout.list_single, searchedBooks);
		this.context = context;
		this.searchedBooks = searchedBooks;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = null;
		
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// With a null root the attach flag has no effect, and the inflated view is returned
			// unattached.
			rowView = inflater.inflate(R.layout.list_single, null, true);
			
			viewHolder = new ViewHolder();
			viewHolder.bookAuthorTextView = (TextView) rowView.findViewById(R.id.bookAuthorTextView);
			viewHolder.bookTitleTextView = (TextView) rowView.findViewById(R.id.title_label);
			viewHolder.bookEditionTextView = (TextView) rowView.findViewById(R.id.bookEditionTextView);
			viewHolder.bookISBNNumberTextView = (TextView) rowView.findViewById(R.id.isbn13_label);
			viewHolder.imageView = (ImageView) rowView.findViewById(R.id.img);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		
		OnlineBook onlineBook = searchedBooks.get(position);
		
		// A null or empty image URL skips loading, and the recycled row's cover is cleared.
		if (onlineBook.getImage() != null && onlineBook.getImage().length() > 0) {
			imageLoader.displayImage(onlineBook.getImage(), viewHolder.imageView);
		} else {
			// Cancelling first stops a pending load for the row's previous book from filling the
			// cleared view later.
			imageLoader.cancelDisplayTask(viewHolder.imageView);
			viewHolder.imageView.setImageDrawable(null);
		}
		
		viewHolder.bookAuthorTextView.setText(onlineBook.getAuthor());
		viewHolder.bookTitleTextView.setText(onlineBook.getTitle());
		// Edition and ISBN go through %s, so a null value shows as the text "null".
		viewHolder.bookEditionTextView.setText(
				String.format("Editon: %s", onlineBook.getEdition()));
		viewHolder.bookISBNNumberTextView.setText(
				String.format("ISBN13: %s", onlineBook.getIsbn13()));
		
		return rowView;
	}
	
	static class ViewHolder {
		TextView bookAuthorTextView;
		TextView bookTitleTextView;
		TextView bookEditionTextView;
		TextView bookISBNNumberTextView;
		ImageView imageView;
	}
}
