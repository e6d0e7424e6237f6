/*
 * Robolectric tests of the start-up flow. Splash sends a first launch to AboutAppActivity and a
 * later one to LandingActivity. The intro pager shows the sign-in button only on its last page,
 * and clicking it opens LandingActivity and finishes the intro. Each check reads the next started
 * activity from the shadow of the activity that started it.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.tordatia.booksmart.activities.AboutAppActivity;
import com.tordatia.booksmart.activities.LandingActivity;
import com.tordatia.booksmart.activities.Splash;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends BooksmartTestCase {

    @Test
    public void firstLaunchShowsTheIntroAndLaterLaunchesTheSignIn() {
        ActivityController<Splash> first = Robolectric.buildActivity(Splash.class).setup();
        // The started intent is read only after waitFor from the base case sees Splash finishing,
        // so the check does not race the hand-off.
        waitFor(() -> first.get().isFinishing());
        assertEquals(AboutAppActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());

        // This second Splash runs in the same test and is expected to skip the intro, so whatever
        // the first launch records must carry over to it.
        ActivityController<Splash> later = Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> later.get().isFinishing());
        Intent next = shadowOf(later.get()).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlyTheLastIntroPageOpensTheSignIn() {
        AboutAppActivity activity = Robolectric.setupActivity(AboutAppActivity.class);
        ViewPager pager = activity.findViewById(R.id.aboutViewPager);
        List<View> loginButtons = new ArrayList<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // instantiateItem builds each page directly, so every button can be read without
            // swiping the pager.
            ViewGroup layout = (ViewGroup) pager.getAdapter().instantiateItem(pager, page);
            loginButtons.add(layout.findViewById(R.id.go_to_login_button));
        }
        assertEquals(3, loginButtons.size());
        assertEquals(View.GONE, loginButtons.get(0).getVisibility());
        assertEquals(View.GONE, loginButtons.get(1).getVisibility());
        assertEquals(View.VISIBLE, loginButtons.get(2).getVisibility());

        loginButtons.get(2).performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}
