/*
 * Shows one student's listing, passed in the launching intent under "studentBookPrice": its cover
 * image, price, school, seller name, title, author, both ISBNs and condition text. The back button
 * closes the screen. The message button opens MessageDetail with the seller's user id under
 * "otherId".
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.StudentBookPrice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

public class Book extends Activity{

    /**
     * Set from the intent extra in onCreate, then read again by the message button's listener when
     * it is tapped.
     */
    private StudentBookPrice studentBookPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_details_layout);

        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView bookImageView = findViewById(R.id.book_cover_imageview);
        TextView bookPriceTextView = findViewById(R.id.price_label);
        TextView bookTitleTextView = findViewById(R.id.bookname_textview);
        TextView bookAuthorTextView = findViewById(R.id.book_author_textview);
        TextView userSchoolTextView = findViewById(R.id.user_school_textview);
        TextView bookIsbn10TextView = findViewById(R.id.book_isbn0_textview);
        TextView bookIsbn13TextView = findViewById(R.id.book_isbn13_textivew);
        TextView bookDescription = findViewById(R.id.book_description_textview);
        Button messageSellerButton = findViewById(R.id.message_seller_button);
        ImageButton backButton = findViewById(R.id.back_button);

        if (getIntent().hasExtra("studentBookPrice")){
            studentBookPrice = (StudentBookPrice) getIntent().getSerializableExtra("studentBookPrice");
        }

        imageLoader.displayImage(studentBookPrice.getImg_path(),bookImageView );
        // The price string is parsed as a float and shown with at most two decimals, no trailing
        // zeros and no grouping, with the decimal separator of the default locale. For example,
        // "12.50" shows as "$12.5", "1234" as "$1234" and "3.456" as "$3.46".
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setGroupingUsed(false);
        // Float.parseFloat takes the listing's price text, so the text must be a plain number such
        // as "12.50".
        String price = String.format("$%s",decimalFormat.format(Float.parseFloat(studentBookPrice.getPrice())) );
        bookPriceTextView.setText(price);
        userSchoolTextView.setText(studentBookPrice.getSchool());
        bookTitleTextView.setText(studentBookPrice.getTitle());
        bookIsbn10TextView.setText(studentBookPrice.getIsbn_10());
        bookIsbn13TextView.setText(studentBookPrice.getIsbn_13());
        bookAuthorTextView.setText(studentBookPrice.getAuthor());
        bookDescription.setText(studentBookPrice.getBook_condition_desc());
        TextView usernameTextview = findViewById(R.id.username_text);
        usernameTextview.setText(studentBookPrice.getUsername());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        messageSellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Book.this, MessageDetail.class);
                intent.putExtra("otherId", studentBookPrice.getUser_id());
                startActivity(intent);
            }
        });
    }
}
