package com.sytetor.snapcheats.scrabblego.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.WordStore;
import com.sytetor.snapcheats.scrabblego.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the words the user added or disabled, each with which of the two it is. It keeps its own
 * copy of the items.
 */
public class ManagedWordsAdapter extends ArrayAdapter<String> {
    public ManagedWordsAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>(items));
    }

    public void setItems(List<String> items) {
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        boolean disabled = WordStore.getInstance(getContext()).isExcluded(getItem(position));
        ((TextView) view.findViewById(android.R.id.text2)).setText(disabled ? R.string.word_disabled : R.string.word_added_by_user);
        return view;
    }
}
