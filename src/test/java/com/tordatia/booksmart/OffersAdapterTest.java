/*
 * Checks two list adapters built directly in the test, with no network. Offers parsed by Gson are
 * flattened into the sticky-header adapter, whose sections, positions and rows are then read. The
 * sell-online adapter is checked for clearing a recycled row's logo when the next entry has no
 * image.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordatia.booksmart.activities.UploadFinish;
import com.tordatia.booksmart.adapters.CampusBooksListOfBooksPriceApiAdapter;
import com.tordatia.booksmart.adapters.SellOnlineAdapter;
import com.tordatia.booksmart.json.isbn.JsonCollegesearchPriceResponse;
import com.tordatia.booksmart.json.isbn.JsonCondition;
import com.tordatia.booksmart.json.isbn.JsonOffer;
import com.tordatia.booksmart.pojo.OnlineBookPrice;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OffersAdapterTest extends BooksmartTestCase {

    /**
     * One offer as lenient JSON; only the merchant and condition vary, while the price is always
     * "12.00".
     */
    private static String offer(String merchant, int conditionId, String condition) {
        return "{merchant_name:'" + merchant + "', price:'12.00', condition_id:" + conditionId + ", condition_text:'"
                + condition + "', availability_text:'In stock', comments:'Ships fast'}";
    }

    @Test
    public void offersGetOneStickyHeaderPerRunOfEqualCondition() {
        // Three condition groups in order, New with two offers, Used with one and New with one,
        // which flatten to four offers.
        String reply = "{response:{page:{offers:{condition:["
                + "{offer:[" + offer("TextbookHub", 1, "New") + "," + offer("CampusStore", 1, "New") + "]},"
                + "{offer:[" + offer("RentABook", 2, "Used") + "]},"
                + "{offer:[" + offer("CampusStore", 1, "New") + "]}]}}}}";
        JsonCollegesearchPriceResponse response = new Gson().fromJson(reply, JsonCollegesearchPriceResponse.class);
        ArrayList<JsonOffer> offers = new ArrayList<>();
        // Groups are appended in order, so positions 0-1 are New, 2 is Used and 3 is New again.
        for (JsonCondition condition : response.getResponse().getPage().getOffers().getCondition()) {
            offers.addAll(condition.getOffer());
        }

        Application app = RuntimeEnvironment.getApplication();
        CampusBooksListOfBooksPriceApiAdapter adapter = new CampusBooksListOfBooksPriceApiAdapter(app, offers);
        StickyListHeadersListView list = new StickyListHeadersListView(app);
        list.setAdapter(adapter);
        assertEquals(4, list.getAdapter().getCount());

        // Sections follow runs of equal condition, not distinct conditions, so the second New run
        // gets a section of its own.
        assertArrayEquals(new Object[]{"New", "Used", "New"}, adapter.getSections());
        // Section 1 (Used) starts at position 2.
        assertEquals(2, adapter.getPositionForSection(1));
        // Section 7 does not exist; the adapter answers with position 3, where the last section
        // starts.
        assertEquals(3, adapter.getPositionForSection(7));
        // Position 1 falls in the first New run, section 0, and position 3 in the second New run,
        // section 2.
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(2, adapter.getSectionForPosition(3));
        assertEquals("Used", ((TextView) adapter.getHeaderView(2, null, null).findViewById(R.id.text1)).getText());
        // Price text is prefixed with "Price: ", and the merchant name goes in the webitetxt view.
        assertEquals("Price: 12.00", ((TextView) adapter.getView(1, null, null).findViewById(R.id.priceOfBook)).getText());
        assertEquals("CampusStore", ((TextView) adapter.getView(1, null, null).findViewById(R.id.webitetxt)).getText());
    }

    private static OnlineBookPrice buyback(String merchantImage) {
        OnlineBookPrice price = new OnlineBookPrice();
        price.setMerchant_image(merchantImage);
        price.setTotal_price("20.00");
        price.setCondition_text("Good");
        return price;
    }

    @Test
    public void aRecycledSellOnlineRowWithoutALogoShowsNone() {
        // The second entry has an empty merchant image, so its row must end up without a logo.
        ArrayList<OnlineBookPrice> prices = new ArrayList<>(Arrays.asList(buyback("https://merchant.example/logos/campusstore.gif"), buyback("")));
        SellOnlineAdapter adapter = new SellOnlineAdapter(Robolectric.setupActivity(UploadFinish.class), prices);
        View row = adapter.getView(0, null, null);
        ImageView logo = row.findViewById(R.id.searched_imageview);
        // Gives row 0's logo a drawable, so the recycled row has something left over to clear.
        logo.setImageDrawable(new ColorDrawable(Color.BLUE));

        // Passing row as convertView must reuse the same view; its logo must then have been
        // cleared to null for the entry without an image.
        assertSame(row, adapter.getView(1, row, null));
        assertNull(logo.getDrawable());
    }
}
