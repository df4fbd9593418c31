package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for SearchableSpinner (not served here): an AppCompatSpinner whose tap opens a dialog
 * (with the given title and closing button) listing the adapter's items, filtered by the text
 * typed in its search box; picking one selects it in the spinner.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title;
    private String positiveButton;

    /**
     * Only the plain Context constructor exists in this stub, so the spinner can be built in code
     * but not inflated from an XML layout. The library's spinner also takes an AttributeSet, as
     * Android views need for inflation.
     */
    public SearchableSpinner(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return super.performClick();
        }
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        final List<Object> shown = new ArrayList<>(items);
        // Adapter position of each item shown, so equal items still select the one picked.
        final List<Integer> shownPositions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            shownPositions.add(i);
        }
        final ArrayAdapter<Object> listAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);

        EditText search = new EditText(getContext());
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(title != null ? title : getPrompt())
                .setView(content);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, null);
        }
        final AlertDialog dialog = builder.show();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase(Locale.getDefault());
                shown.clear();
                shownPositions.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (String.valueOf(items.get(i)).toLowerCase(Locale.getDefault()).contains(query)) {
                        shown.add(items.get(i));
                        shownPositions.add(i);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(shownPositions.get(position));
                dialog.dismiss();
            }
        });
        return true;
    }
}
