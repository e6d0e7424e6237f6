/*
 * Flattens sections into list positions. A section takes one position for its header when
 * hasSectionHeaderView is true, then one position per row. sectionAndRow walks the sections from
 * the start on every lookup, and getCount sums the same counts, so both must see the same section
 * sizes. Headers use view type 0 and rows use type 1. Headers are disabled, give null from getItem
 * and are ignored on click.
 */
package com.tordatia.booksmart.views.headerListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list made of sections, each an optional header followed by its rows. List positions count
 * the headers too; subclasses work with section and row numbers only.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * View types must run from 0 to getViewTypeCount() − 1, so these two values go with the count
     * of 2.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ROW_VIEW_TYPE = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id);

    /**
     * Section and row of a list position; row -1 is the section's header.
     */
    private int[] sectionAndRow(int position) {
        // Example: section 0 has a header and 2 rows, section 1 has no header and 3 rows. Position
        // 0 gives (0, −1). Position 2 drops to 1 after the header and gives (0, 1). Position 4
        // drops to 3, then 1 after section 0's rows, and gives (1, 1).
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0) {
                    return new int[]{section, -1};
                }
                position--;
            }
            if (position < numberOfRows(section)) {
                return new int[]{section, position};
            }
            position -= numberOfRows(section);
        }
        // Reached for a position at or beyond getCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            // For the sections above, (2 + 1) + (3 + 0) = 6 positions.
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] sectionAndRow = sectionAndRow(position);
        return sectionAndRow[1] == -1 ? null : getRowItem(sectionAndRow[0], sectionAndRow[1]);
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, so it shifts when rows or headers are added before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAndRow(position)[1] == -1 ? HEADER_VIEW_TYPE : ROW_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows can be tapped or selected, which agrees with areAllItemsEnabled returning
        // false.
        return getItemViewType(position) == ROW_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionAndRow = sectionAndRow(position);
        if (sectionAndRow[1] == -1) {
            return getSectionHeaderView(sectionAndRow[0], convertView, parent);
        }
        return getRowView(sectionAndRow[0], sectionAndRow[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] sectionAndRow = sectionAndRow(position);
        // Header positions are skipped here too, so subclasses only ever receive real section and
        // row numbers.
        if (sectionAndRow[1] != -1) {
            onRowItemClick(parent, view, sectionAndRow[0], sectionAndRow[1], id);
        }
    }
}
