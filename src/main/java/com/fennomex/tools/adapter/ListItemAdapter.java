/*
 * Generic BaseAdapter over a list, where subclasses create row views and fill them for a position.
 * getView reuses recycled rows and binds every row it returns. The mutators change the list
 * without notifying, so callers call refresh() afterwards, while refreshItemView rebinds one
 * visible row in place.
 */
package com.fennomex.tools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<T>();
    protected Context context = null;
    protected AbsListView listView = null;

    public ListItemAdapter(Context context, AbsListView listView) {
        this.context = context;
        this.listView = listView;
    }

    protected abstract View createView(int index, View convertView, ViewGroup parent);

    protected abstract void bindView(View convertView, int index);

    /**
     * Keeps the caller's list itself rather than a copy, and turns null into an empty list, so
     * items is never null and getCount cannot fail.
     */
    public synchronized void setItems(List<T> list) {
        items = list;
        if (items == null) {
            items = new ArrayList<T>();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void appendItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(int position, T item) {
        items.add(position, item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void removeItemAt(int index) {
        items.remove(index);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range return null rather than throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is created only when there is none to recycle; new and recycled rows are
            // then both bound.
            convertView = createView(index, convertView, parent);
        }

        try {
            bindView(convertView, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // Rebinds the row of the given item if it is currently visible in the list.
    public void refreshItemView(int index) {
        try {
            if (index < 0 || index >= getCount()) {
                return;
            }
            int headerCount = 0;
            if (listView instanceof ListView) {
                headerCount = ((ListView) listView).getHeaderViewsCount();
            }

            // Adapter positions count the header views, so the child index is headerCount + index
            // - firstVisible. For example, 1 header, item 5 and first visible 3 give child 3; an
            // off-screen row gives null and is skipped.
            View view = listView.getChildAt(headerCount + index - listView.getFirstVisiblePosition());
            if (view != null) {
                bindView(view, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
