/*
 * Shows one book's title, author, edition and ISBNs with a list of online offer prices, all taken
 * from intent extras. Tapping a price opens WebviewActivity for that offer. The details come from
 * a StudentBookPrice or an OnlineBook; if both extras are present, the OnlineBook values win
 * because they are written second.
 */
package com.tordatia.booksmart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.adapters.SellOnlineAdapter;
import com.tordatia.booksmart.pojo.OnlineBook;
import com.tordatia.booksmart.pojo.OnlineBookPrice;
import com.tordatia.booksmart.pojo.StudentBookPrice;

import java.util.ArrayList;

public class SellOnlineActivity extends AppCompatActivity {

    OnlineBook selectedOnlineBook;
    StudentBookPrice selectedStudentBookPrice;
    /**
     * This empty list is replaced at onCreate by the "prices" extra, which is null if that extra
     * is absent.
     */
    ArrayList<OnlineBookPrice> prices = new ArrayList<OnlineBookPrice>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_online);

        prices = (ArrayList<OnlineBookPrice>) getIntent().getSerializableExtra("prices");
        if(getIntent().hasExtra("studentBook")){
            selectedStudentBookPrice = (StudentBookPrice)getIntent().getSerializableExtra("studentBook");
        }

        if(getIntent().hasExtra("onlineBook")){
            selectedOnlineBook = (OnlineBook) getIntent().getSerializableExtra("onlineBook");
        }
        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        TextView bookAuthorTextView = (TextView) findViewById(R.id.bookAuthorTextView);
        TextView bookEditionTextView = (TextView) findViewById(R.id.bookEditionTextView);
        TextView isbn_13_label = (TextView) findViewById(R.id.isbn13_label);
        TextView isbn_10_label = (TextView) findViewById(R.id.isbn10_label);

        // The student-book record has no edition, so a fixed "N/A" is shown for it.
        if (selectedStudentBookPrice != null) {
            titleLabel.setText(selectedStudentBookPrice.getTitle());
            bookAuthorTextView.setText(selectedStudentBookPrice.getAuthor());
            bookEditionTextView.setText("Edition: N/A");
            isbn_13_label.setText(String.format("ISBN 13: %s", selectedStudentBookPrice.getIsbn_13()));
            isbn_10_label.setText(String.format("ISBN 10: %s", selectedStudentBookPrice.getIsbn_10()));
        }

        // Runs after the student-book block, overwriting the same labels when both extras were
        // sent.
        if (selectedOnlineBook != null) {
            titleLabel.setText(selectedOnlineBook.getTitle());
            bookAuthorTextView.setText(selectedOnlineBook.getAuthor());
            bookEditionTextView.setText(String.format("Edition: %s",selectedOnlineBook.getEdition()));
            isbn_13_label.setText(String.format("ISBN 13: %s", selectedOnlineBook.getIsbn13()));
            isbn_10_label.setText(String.format("ISBN 10: %s", selectedOnlineBook.getIsbn10()));
        }

        ListView listView = (ListView) findViewById(R.id.prices_list_view);
        listView.setAdapter(new SellOnlineAdapter(SellOnlineActivity.this, prices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view, int position, long id) {
                Intent intent = new Intent(SellOnlineActivity.this, WebviewActivity.class);
                // The position indexes the same list handed to SellOnlineAdapter, so row and offer
                // stay aligned.
                intent.putExtra("onlineBookPrice", prices.get(position));
                startActivity(intent);
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
