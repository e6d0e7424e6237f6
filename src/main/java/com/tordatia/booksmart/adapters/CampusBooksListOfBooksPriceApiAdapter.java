/*
 * Backs a sticky-header list of price offers grouped by condition. The constructor computes
 * section starts once from runs of equal condition ids, and the same positions feed both the
 * fast-scroll section indexer and the section labels. Headers are keyed by condition id, so the
 * list draws one header per run of adjacent rows sharing an id. The adapter never sorts the
 * offers, so grouping depends on their incoming order. clear empties the shared list and both
 * section arrays together, so the indexer never points past the data.
 */
package com.tordatia.booksmart.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.edbert.library.utils.OptionsManager;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.json.isbn.JsonOffer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CampusBooksListOfBooksPriceApiAdapter extends BaseAdapter implements
StickyListHeadersAdapter, SectionIndexer {

/**
 * Start position of each section in ascending order, built from offers; only clear resets it
 * afterwards.
 */
private int[] mSectionIndices;
/**
 * Condition text of each section's first offer, kept parallel to mSectionIndices.
 */
private String[] mSectionLabels;
private LayoutInflater mInflater;
private ArrayList<JsonOffer> offers;
private final Context mContext;

/** Constructor. */
public CampusBooksListOfBooksPriceApiAdapter(Context context, ArrayList<JsonOffer> models) {
    mContext=context;
    this.offers=models;
    mInflater = LayoutInflater.from(context);
    // Indices must be built before labels, because getSectionLabels reads mSectionIndices.
    mSectionIndices = getSectionIndices();
    mSectionLabels = getSectionLabels();



}

// Positions where the condition id changes, i.e. the start of each section
private int[] getSectionIndices() {
    ArrayList<Integer> sectionStarts = new ArrayList<>();
    // Reads element 0, so the list must be non-empty at construction; e.g. condition ids
    // [1,1,3,3,1] give starts [0,2,4], because only neighbouring rows are compared and the final 1
    // opens a new section.
    int lastConditionId = offers.get(0).getCondition_id();

    sectionStarts.add(0);

    for (int i = 1; i < offers.size(); i++) {
        int condition_id = offers.get(i).getCondition_id();
        if (condition_id != lastConditionId) {
            lastConditionId = offers.get(i).getCondition_id();

            sectionStarts.add (i);
        }
    }

    int[] result = new int[sectionStarts.size()];

    for (int i=0; i < result.length; i++) {
        result[i] = sectionStarts.get(i);
    }

    return result;

}

/**
 * With starts [0,2,4], the labels come from offers 0, 2 and 4.
 */
private String[] getSectionLabels() {
    String[] labels = new String[mSectionIndices.length];
    for (int i = 0; i < mSectionIndices.length; i++) {
        labels[i] = offers.get(mSectionIndices[i]).getCondition_text();
    }

    return labels;
}

@Override
public int getCount() {
    return offers.size();
}

@Override
public Object getItem(int position) {

    return offers.get(position);
}

@Override
public long getItemId(int position) {

    return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
        holder = new ViewHolder();
        // Inflated against the parent without attaching, so the list supplies the layout params.
        convertView = mInflater.inflate(R.layout.test_list_item_layout, parent, false);
        holder.text = (TextView) convertView.findViewById(R.id.webitetxt);
        holder.price = (TextView) convertView.findViewById(R.id.priceOfBook);
        holder.availability = (TextView) convertView.findViewById(R.id.availabilitytxt);
        holder.comments = (TextView) convertView.findViewById(R.id.commentstxt);
        holder.websiteImage= (ImageView) convertView.findViewById(R.id.img);

        convertView.setTag(holder);
    } else{
        holder = (ViewHolder) convertView.getTag();
    }

    holder.text.setText(offers.get(position).getMerchant_name());
    // Price and availability go through format resources that take the raw offer value as their
    // argument.
    holder.price.setText(mContext.getString(R.string.Price_with_label,offers.get(position).getPrice()));
    holder.availability.setText(mContext.getString(R.string.Availability_with_label,offers.get(position).getAvailability_text()));
    holder.comments.setText(mContext.getString(R.string.Commentswith_label,offers.get(position).getComments()));

    holder.comments.setEllipsize(TextUtils.TruncateAt.END);

    holder.comments.setText(offers.get(position).getComments());
    // The merchant logo loads asynchronously into the recycled ImageView with the shared default
    // options.
    ImageLoader.getInstance().displayImage(offers.get(position).getMerchant_image(),holder.websiteImage, OptionsManager.getDefaultOptions());

    holder.comments.invalidate();
    return convertView;
}

@Override
public View getHeaderView(int position, View convertView, ViewGroup parent) {
    HeaderViewHolder holder;
    if (convertView == null) {
        holder = new HeaderViewHolder();
        convertView = mInflater.inflate(R.layout.header, parent, false);
        holder.text = (TextView) convertView.findViewById(R.id.text1);
        convertView.setTag(holder);
    } else {
        holder = (HeaderViewHolder) convertView.getTag();
    }
    // Rows in one run share a condition, so any row the list asks about yields that run's label.
    String headerText =  offers.get(position).getCondition_text();

    holder.text.setText(headerText);
    return convertView;
}

@Override
public long getHeaderId(int position) {
    // The condition id doubles as the header id, and the list starts a new header wherever this
    // value changes between neighbouring rows.
    return offers.get(position).getCondition_id();
}

@Override
public int getPositionForSection(int section) {
    // After clear both arrays are empty, so every section maps to position 0.
    if (mSectionIndices.length == 0) {
        return 0;
    }

    // Out-of-range sections are clamped: with starts [0,2,4], section 7 returns 4 and section -1
    // returns 0.
    if (section >= mSectionIndices.length) {
        section = mSectionIndices.length - 1;
    } else if (section < 0) {
        section = 0;
    }
    return mSectionIndices[section];
}

@Override
public int getSectionForPosition(int position) {
    // Finds the first section that starts after position and returns the one before it: with
    // starts [0,2,4], position 3 stops at i=2 and returns 1, while position 5 passes every start
    // and returns 2.
    for (int i = 0; i < mSectionIndices.length; i++) {
        if (position < mSectionIndices[i]) {
            return i - 1;
        }
    }
    return mSectionIndices.length - 1;
}

@Override
public Object[] getSections() {
    return mSectionLabels;
}

/**
 * This empties the caller's own list, since the constructor keeps it by reference.
 */
public void clear() {
    offers.clear();
    mSectionIndices = new int[0];
    mSectionLabels = new String[0];
    notifyDataSetChanged();
}

class HeaderViewHolder {
    TextView text;
}

class ViewHolder {
    TextView text;
    TextView price;
    TextView availability;
    TextView comments;
    ImageView websiteImage;
}
}
