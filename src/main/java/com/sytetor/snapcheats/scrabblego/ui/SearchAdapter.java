package com.sytetor.snapcheats.scrabblego.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the words a search found, one a row. It keeps its own copy of the items.
 */
public class SearchAdapter extends ArrayAdapter<String> {
    public SearchAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
    }

    public void setItems(List<String> items) {
        clear();
        addAll(items);
    }
}
