package com.ami.fundapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ami.fundapter.extractors.BooleanExtractor;
import com.ami.fundapter.extractors.StringExtractor;
import com.ami.fundapter.interfaces.StaticImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FunDapter (not served here): the list of bindings FunDapter applies to each row,
 * in the order they were added. Each binding names a view of the row layout by id.
 */
public class BindDictionary<T> {

    interface Binding<T> {
        void bind(View row, T item, int position);
    }

    final List<Binding<T>> bindings = new ArrayList<>();

    /** Sets the TextView's text; the view is visible unless the value is null and visibilityIfNull says otherwise. */
    public StringField<T> addStringField(int viewId, StringExtractor<T> extractor) {
        StringField<T> field = new StringField<>(viewId, extractor);
        bindings.add(field);
        return field;
    }

    public void addStaticImageField(final int viewId, final StaticImageLoader<T> loader) {
        bindings.add(new Binding<T>() {
            @Override
            public void bind(View row, T item, int position) {
                loader.loadImage(item, (ImageView) row.findViewById(viewId), position);
            }
        });
    }

    /** The view is visible when the extractor gives true, else it takes visibilityIfFalse. */
    public void addConditionalVisibilityField(final int viewId, final BooleanExtractor<T> extractor,
                                              final int visibilityIfFalse) {
        bindings.add(new Binding<T>() {
            @Override
            public void bind(View row, T item, int position) {
                row.findViewById(viewId).setVisibility(
                        extractor.getBooleanValue(item, position) ? View.VISIBLE : visibilityIfFalse);
            }
        });
    }

    public static class StringField<T> implements Binding<T> {
        private final int viewId;
        private final StringExtractor<T> extractor;
        private Integer visibilityIfNull;

        StringField(int viewId, StringExtractor<T> extractor) {
            this.viewId = viewId;
            this.extractor = extractor;
        }

        public StringField<T> visibilityIfNull(int visibility) {
            this.visibilityIfNull = visibility;
            return this;
        }

        @Override
        public void bind(View row, T item, int position) {
            TextView view = (TextView) row.findViewById(viewId);
            String value = extractor.getStringValue(item, position);
            view.setText(value);
            if (visibilityIfNull != null) {
                view.setVisibility(value == null ? visibilityIfNull : View.VISIBLE);
            }
        }
    }
}
