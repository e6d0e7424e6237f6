/*
 * Hub screen whose buttons and bottom bar each start another activity without closing Home, so
 * back returns here. onResume reselects the home item and reads the unread count "messageBadge"
 * from the private "logindetails" preferences. It shows that count as a badge on the messages item
 * and removes the badge when the count is zero or missing.
 */
package com.tordatia.booksmart.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatia.booksmart.R;

/**
 * The hub after signing in: selling a book, the user's books and the bottom navigation, with the
 * unread message count on the messages item.
 */
public class Home extends AppCompatActivity {
    /**
     * Preferences file name; Home reads the unread count from it.
     */
    public static final String MyPREFERENCES = "logindetails";
    private BottomNavigationView bottomNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.sell_book_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, OfferBookActivity.class));
            }
        });
        findViewById(R.id.my_books_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, MyBooks.class));
            }
        });

        bottomNavBar = findViewById(R.id.nav_menu);
        bottomNavBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // The home item only logs, since this screen is already showing.
                if (itemId == R.id.home_button) {
                    Log.d("-----", "home bottom nav pressed");
                } else if (itemId == R.id.search_button) {
                    Log.d("------", "search pressed");
                    startActivity(new Intent(Home.this, SearchBook.class));
                } else if (itemId == R.id.messages_button) {
                    Log.d("------", "messages pressed");
                    startActivity(new Intent(Home.this, MessagesList.class));
                } else if (itemId == R.id.profile_button) {
                    Log.d("------", "profile pressed");
                    startActivity(new Intent(Home.this, MyProfile.class));
                }
                // Returning true lets the bar mark the tapped item as selected.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setSelectedItemId fires the listener just like a tap. The home item is a safe choice
        // because its branch only logs. It also resets the highlight left on the item that opened
        // another screen.
        bottomNavBar.setSelectedItemId(R.id.home_button);
        int messageBadge = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getInt("messageBadge", 0);
        // For example, a stored 3 shows a badge of 3. Zero or a missing key removes the badge, so
        // a count shown earlier does not linger.
        if (messageBadge > 0) {
            bottomNavBar.getOrCreateBadge(R.id.messages_button).setNumber(messageBadge);
        } else {
            bottomNavBar.removeBadge(R.id.messages_button);
        }
    }
}
