/*
 * Shows the about screen as swipeable pages: it inflates the about layout, then gives the layout's
 * ViewPager an adapter built on this activity, and that adapter supplies the pages.
 */
package com.tordatia.booksmart.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.adapters.AboutAppViewPagerAdapter;

public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app_layout);
        ViewPager viewPager = findViewById(R.id.aboutViewPager);
        AboutAppViewPagerAdapter aboutAppViewPagerAdapter = new AboutAppViewPagerAdapter(this);
        viewPager.setAdapter(aboutAppViewPagerAdapter);
    }


}
