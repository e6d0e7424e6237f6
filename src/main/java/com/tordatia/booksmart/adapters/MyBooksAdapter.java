/*
 * Lists the user's own books with a title, a dollar price and a cover loaded asynchronously,
 * recycling rows through a view holder. The constructor casts the context to Activity and the list
 * to ArrayList, so callers must pass those types.
 */
package com.tordatia.booksmart.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.StudentBookPrice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyBooksAdapter extends ArrayAdapter<StudentBookPrice>{

	private final Activity mContext;
	private final ArrayList<StudentBookPrice> myBooks;
	private final ImageLoader imageLoader;
	
	public MyBooksAdapter(Context context, int textViewResourceId,
			List<StudentBookPrice> objects) {
		super(context, textViewResourceId, objects);
		mContext = (Activity) context;
		// This is the same list handed to ArrayAdapter, so changes made through either one are
		// seen by both.
		myBooks = (ArrayList<StudentBookPrice>) objects;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		ViewHolder viewHolder = null;
		
		if (rowView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			rowView = inflater.inflate(R.layout.my_books_row_layout, null, true);
			viewHolder = new ViewHolder();
			viewHolder.bookTitleTextView = (TextView) rowView.findViewById(R.id.title_label);
			viewHolder.bookPriceTextView = (TextView) rowView.findViewById(R.id.bookPriceTextView);
			viewHolder.bookImageView = (ImageView) rowView.findViewById(R.id.img);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		StudentBookPrice sbp = myBooks.get(position);

		// A null or empty path skips loading and leaves the ImageView as it was.
		if (sbp.getImg_path() != null && sbp.getImg_path().length() > 0) {
			imageLoader.displayImage(sbp.getImg_path(), viewHolder.bookImageView);
		}
		
		// Formats with up to two decimals, drops trailing zeros and uses no grouping, so with a
		// dot separator "12.5" shows as $12.5, "10.00" as $10 and "1234.567" as $1234.57. A price
		// that is not a float makes parseFloat throw NumberFormatException.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setGroupingUsed(false);
		
		viewHolder.bookTitleTextView.setText(sbp.getTitle());
		viewHolder.bookPriceTextView.setText(String.format
				("$%s", decimalFormat.format(Float.parseFloat(sbp.getPrice()))));
		
		return rowView;
	}

	static class ViewHolder {
		TextView bookTitleTextView;
		TextView bookPriceTextView;
		ImageView bookImageView;
	}
}
