package com.handmark.pulltorefresh.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Small replacement of the pull-to-refresh fork's sectioned adapter: flattens sections into one list,
 * each section a header row followed by its items.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getCountForSection(s);
        }
        return count;
    }

    /** {section, 节内位置}; 节内位置 -1 为节头 */
    int[] locate(int position) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int end = start + 1 + getCountForSection(s);
            if (position < end) {
                return new int[]{s, position - start - 1};
            }
            start = end;
        }
        return new int[]{-1, -1};
    }

    boolean isSectionHeader(int position) {
        return locate(position)[1] < 0;
    }

    @Override
    public Object getItem(int position) {
        int[] p = locate(position);
        return p[1] < 0 ? null : getItem(p[0], p[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] p = locate(position);
        return p[1] < 0 ? -1 : getItemId(p[0], p[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] p = locate(position);
        return p[1] < 0 ? getSectionHeaderView(p[0], convertView, parent)
                : getItemView(p[0], p[1], convertView, parent);
    }
}
