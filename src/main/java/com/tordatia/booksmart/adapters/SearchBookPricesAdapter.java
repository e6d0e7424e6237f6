/*
 * Feeds a sectioned list of price offers for one book in four fixed sections: student listings,
 * then new, used and rental online offers. The section index selects the backing list everywhere,
 * so numberOfRows, getRowItem, getRowView and onRowItemClick must agree on that order. Each row
 * shows an image, a price in the locale's currency format and, for student rows only, the seller's
 * username. Tapping a student row starts Book and tapping an online row starts WebviewActivity,
 * each with the tapped item as an extra. Every section has a header, which shows an empty-state
 * message when its list is empty.
 */
package com.tordatia.booksmart.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.activities.Book;
import com.tordatia.booksmart.activities.WebviewActivity;
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.tordatia.booksmart.pojo.StudentBookPrice;
import com.tordatia.booksmart.views.headerListView.SectionAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SearchBookPricesAdapter extends SectionAdapter {
	
	private final Context mContext;
	private final ArrayList<StudentBookPrice> studentBookPrices;
	private final ArrayList<OnlineBookPrice> newBookPrices;
	private final ArrayList<OnlineBookPrice> usedBookPrices;
	private final ArrayList<OnlineBookPrice> rentalBookPrices;
	private final ImageLoader imageLoader;
	private final LayoutInflater inflater;
	/**
	 * Uses the device locale's currency format, fixed at construction, so 12.5 shows as $12.50
	 * under a US locale.
	 */
	private final NumberFormat currencyFormatter;
	
	public SearchBookPricesAdapter(
			Context context, ArrayList<StudentBookPrice> studentBookPrices,
			ArrayList<OnlineBookPrice> newBookPrices,
			ArrayList<OnlineBookPrice> usedBookPrices,
			ArrayList<OnlineBookPrice> rentalBookPrices) {
		
		super();
		mContext = context;
		// The cast requires the context to be an Activity.
		inflater = ((Activity) context).getLayoutInflater();
		currencyFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		this.studentBookPrices = studentBookPrices;
		this.newBookPrices = newBookPrices;
		this.usedBookPrices = usedBookPrices;
		this.rentalBookPrices = rentalBookPrices;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int numberOfRows(int section) {
		 
		// Any section other than 0 to 2 falls through to the rental list, so section 3 and beyond
		// all count rental rows.
		if (section == 0) {
			return studentBookPrices.size();
		} else if (section == 1) {
			return newBookPrices.size();
		} else if (section == 2) {
			return usedBookPrices.size();
		} else {
			return rentalBookPrices.size();
		}
	}

	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section,
			int row, long id) {
		
		Intent intent;
		
		// The row indexes the same list that getRowView used for this section, so the item passed
		// on is the one the user tapped.
		if (section == 0) {
			intent = new Intent(mContext, Book.class);
			intent.putExtra("studentBookPrice", studentBookPrices.get(row));
		} else {
			intent = new Intent(mContext, WebviewActivity.class);
			OnlineBookPrice onlineBookPriceItem;

			if (section == 1) {
				onlineBookPriceItem = newBookPrices.get(row);
			} else if (section == 2) {
				onlineBookPriceItem = usedBookPrices.get(row);
			} else {
				onlineBookPriceItem = rentalBookPrices.get(row);
			}
			intent.putExtra("onlineBookPrice", onlineBookPriceItem);
		}

		mContext.startActivity(intent);
	}

	@Override
	public Object getRowItem(int section, int row) {
		// Unlike numberOfRows, this matches only sections 0 to 3 and returns null for the rest.
		if (section == 0) {
			return studentBookPrices.get(row);
		} else if (section == 1) {
			return newBookPrices.get(row);
		} else if (section == 2) {
			return usedBookPrices.get(row);
		} else if (section == 3) {
			return rentalBookPrices.get(row);
		} else {
			return null;
		}
	}

	@Override
	public View getRowView(int section, int row, View convertView,
			ViewGroup parent) {
		RowViewHolder rowViewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.searched_book_price_row_layout, 
					parent, false);
			
			rowViewHolder = new RowViewHolder();
			rowViewHolder.bookImageView = (ImageView) convertView.findViewById(R.id.searched_imageview);
			rowViewHolder.bookPriceTextView = (TextView) convertView.findViewById(R.id.price_label);
			rowViewHolder.bookOwnerTextView = (TextView) convertView.findViewById(R.id.new_used_label);
			convertView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (RowViewHolder) convertView.getTag();
		}

		if (section == 0) {
			StudentBookPrice sbp = studentBookPrices.get(row);
			
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnFail(R.drawable.image_unavailable);
			
			// Whitespace-only paths also get the placeholder, and failed loads show it too through
			// showImageOnFail.
			if (sbp.getImg_path() != null && sbp.getImg_path().trim().length() > 0) {
				rowViewHolder.bookImageView.setTag(sbp);
				imageLoader.displayImage(sbp.getImg_path(), rowViewHolder.bookImageView, builder.build());
			} else {
				rowViewHolder.bookImageView.setImageResource(R.drawable.image_unavailable);
			}
			// Set back to visible because online rows hide this label on the same recycled view.
			rowViewHolder.bookOwnerTextView.setVisibility(View.VISIBLE);
			rowViewHolder.bookOwnerTextView.setText(sbp.getUsername());
			// The price string must parse as a float, and "12.5" becomes $12.50 under a US locale.
			rowViewHolder.bookPriceTextView.setText(currencyFormatter.format(Float.parseFloat(sbp.getPrice())));
			
		} else { // online books
			OnlineBookPrice obp; 
			
			if (section == 1) {
				obp = newBookPrices.get(row);
			} else if (section == 2){
				obp = usedBookPrices.get(row);
			} else {
				obp = rentalBookPrices.get(row);
			}
			
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnFail(R.drawable.image_unavailable);
			
			if (obp.getMerchant_image() != null && obp.getMerchant_image().trim().length() > 0) {
				rowViewHolder.bookImageView.setTag(obp);
				imageLoader.displayImage(obp.getMerchant_image(), rowViewHolder.bookImageView, builder.build());
			} else {
				rowViewHolder.bookImageView.setImageResource(R.drawable.image_unavailable);
			}
			
			// Online rows show the total price rather than the base price.
			rowViewHolder.bookPriceTextView.setText(currencyFormatter.format(Float.parseFloat(obp.getTotal_price())));
			// INVISIBLE keeps the label's space, so the row layout does not shift between student
			// and online rows.
			rowViewHolder.bookOwnerTextView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.searched_book_prices_section_header_layout, parent, false);
			holder = new HeaderViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.search_book_prices_section_header_title_textview);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		if(section==0){
			if (studentBookPrices.isEmpty())
			 holder.titleTextView.setText("No student listings available for this book");
			else 
				holder.titleTextView.setText("Student Listings");
			
		} 
			else if(section==1){
				if (newBookPrices.isEmpty()){
				 holder.titleTextView.setText("No new online listings available for this book");
				}
				else
					holder.titleTextView.setText("Online Listings: New");
			}
			else if(section==2){
				if (usedBookPrices.isEmpty()){
					 holder.titleTextView.setText("No used online listings available for this book");
				}
				else
				    holder.titleTextView.setText("Online Listings: Used");
				
			}
			else if(section==3){
				if (rentalBookPrices.isEmpty()){
					holder.titleTextView.setText("No rental listings available for this book");
				}
				else
					holder.titleTextView.setText("Online Listings: Rental");
			}
			
	
		

		return convertView;
	}
	
	@Override
	public boolean hasSectionHeaderView(int section) {
		// Headers appear even for empty sections, which is what lets the empty-state text show.
		return true;
	}

	@Override
	public int numberOfSections() {
		// Fixed at four, matching the section order used by every lookup above.
		return 4;
	}
	
	class RowViewHolder {
		ImageView bookImageView;
		TextView bookPriceTextView;
		TextView bookOwnerTextView;
	}
	
	class HeaderViewHolder {
		TextView titleTextView;
	}

}
