package com.ami.fundapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for FunDapter (not served here): a list adapter over the caller's own list (changes
 * made to that list show after notifyDataSetChanged). Each row is inflated from the given layout
 * and every binding of the dictionary is applied to it.
 */
public class FunDapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final int layoutResource;
    private final BindDictionary<T> dictionary;

    public FunDapter(Context context, List<T> items, int layoutResource, BindDictionary<T> dictionary) {
        this.context = context;
        this.items = items;
        this.layoutResource = layoutResource;
        this.dictionary = dictionary;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResource, parent, false);
        T item = getItem(position);
        for (BindDictionary.Binding<T> binding : dictionary.bindings) {
            binding.bind(row, item, position);
        }
        return row;
    }
}
