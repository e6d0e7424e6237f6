/*
 * Entry point for selling a book, where each button opens one way to add it. Only the scan button
 * also closes this screen. The search button passes the boolean extra "offerBook" set to true,
 * unlike the search opened from Home's bottom bar.
 */
package com.tordatia.booksmart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tordatia.booksmart.R;

/**
 * The start of selling a book: scan its barcode, find it by search, or enter it by hand.
 */
public class OfferBookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_book);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever screen opened this one.
                finish();
            }
        });
        // The scanner comes back here by opening a new OfferBookActivity, so this one closes.
        findViewById(R.id.scan_barcode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OfferBookActivity.this, ScanBarcodeActivity.class));
                finish();
            }
        });
        findViewById(R.id.search_book_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(OfferBookActivity.this, SearchBook.class);
                // Marks this search as started from selling; Home opens SearchBook without this
                // extra.
                searchIntent.putExtra("offerBook", true);
                startActivity(searchIntent);
            }
        });
        findViewById(R.id.manual_upload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open under the manual upload screen, so back returns here.
                startActivity(new Intent(OfferBookActivity.this, ManualBookUploadActivity.class));
            }
        });
    }
}
