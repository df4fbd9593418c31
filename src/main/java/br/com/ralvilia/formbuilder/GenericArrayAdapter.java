package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * List adapter over an array: each row is inflated from layoutId (or reused) and filled by
 * drawView, so row positions are array indexes.
 */
public abstract class GenericArrayAdapter<T> extends ArrayAdapter<T> {

    private final int layoutId;

    public GenericArrayAdapter(Context context, T[] items, int layoutId) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        drawView(row, getItem(position));
        return row;
    }

    public abstract void drawView(View rowView, T item);
}
