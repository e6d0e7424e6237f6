/*
 * Serves a three-page intro carousel in which each page inflates the same item layout and shows
 * one of three drawables as its background. Only the final page shows a button, which finishes the
 * hosting activity and opens the landing screen. Pages are added to and removed from the pager's
 * container directly, and the inflated layout itself is the key object the pager compares.
 */
package com.tordatia.booksmart.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.activities.LandingActivity;

public class AboutAppViewPagerAdapter extends PagerAdapter {

	/**
	 * The page count comes from this array's length and each position indexes into it, while the
	 * last-page check below uses the literal 2, which matches three entries.
	 */
	int[] aboutAppImages = {R.drawable.bs_launch1, R.drawable.bs_launch2, R.drawable.bs_launch3};
	private Context mContext;
	
	public AboutAppViewPagerAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return aboutAppImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the layout view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// Inflated with no parent, and attached only by container.addView further down.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.about_app_item_layout, null);
		
		Drawable drawable = mContext.getResources().getDrawable(aboutAppImages[position]);
		layout.findViewById(R.id.about_app_image).setBackground(drawable);
		
		// Only the last page shows the login button
		if (position == 2) {
			layout.findViewById(R.id.go_to_login_button).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.go_to_login_button).setVisibility(View.GONE);
		}
		

		layout.findViewById(R.id.go_to_login_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goToLandingPage();
				
			}
		});
		
		container.addView(layout);
		
		return layout;

	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	/**
	 * The context must be an Activity because it is cast in order to finish it; finish only
	 * schedules the close, so the startActivity that follows on the same context still launches.
	 */
	private void goToLandingPage() {
		
		Intent intent = new Intent(mContext, LandingActivity.class);
		((Activity) mContext).finish();
		mContext.startActivity(intent);
		
	}

}
