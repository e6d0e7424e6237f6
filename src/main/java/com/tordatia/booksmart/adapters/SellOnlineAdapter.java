/*
 * Binds a list of OnlineBookPrice entries to list rows, one row per entry, each showing the
 * merchant image, a dollar-formatted total price and the condition text. getView reuses rows
 * through a ViewHolder kept in each row's tag. Images go through the ImageLoader singleton taken
 * in the constructor.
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
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SellOnlineAdapter extends ArrayAdapter<OnlineBookPrice>{

	/**
	 * The same list handed to the superclass; getView reads entries from it by position.
	 */
	private final ArrayList<OnlineBookPrice> prices;
	private final LayoutInflater inflater;
	public ImageLoader imageLoader; 
	
	/**
	 * Caches a row's three child views so a reused row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView bookImageView;
		TextView bookPriceTextView; 
		TextView bookConditionTextView;
	}

	public SellOnlineAdapter(Activity context, ArrayList<OnlineBookPrice> objects) {

		super(context, R.layout.list_single, objects);

		this.prices = objects;
		this.inflater = context.getLayoutInflater();
       imageLoader = ImageLoader.getInstance();

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a freshly inflated row gets a holder here; a reused row already carries one in its
		// tag, and the getTag cast below depends on that.
		View rowView = convertView;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.searched_book_price_row_layout, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.bookImageView = (ImageView) rowView.findViewById(R.id.searched_imageview);
			viewHolder.bookPriceTextView = (TextView) rowView.findViewById(R.id.price_label);
			viewHolder.bookConditionTextView = (TextView) rowView.findViewById(R.id.new_used_label);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		OnlineBookPrice price = prices.get(position);
        // Loading is skipped for a null or blank image URL, and the recycled row's logo is cleared.
        if (price.getMerchant_image() != null && price.getMerchant_image().trim().length() > 0)
			imageLoader.displayImage(price.getMerchant_image(),holder.bookImageView);
		else {
			// Cancelling first keeps a still-pending load for the row's previous entry from
			// filling the image after it is cleared.
			imageLoader.cancelDisplayTask(holder.bookImageView);
			holder.bookImageView.setImageDrawable(null);
		}

		// Formats with up to two decimals, no trailing zeros and no grouping, so "10.00" shows as
		// "$10", "12.456" as "$12.46" and "1234.5" as "$1234.5"; the decimal separator follows the
		// default locale.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setGroupingUsed(false);
		String pricestring = String.format("$%s", decimalFormat.format(Float.parseFloat(price.getTotal_price())));

		holder.bookPriceTextView.setText(pricestring);
		holder.bookConditionTextView.setText(price.getCondition_text());

		return rowView;
	}

}
