/*
 * Rows are rebuilt from the factory each time the dialog is created, copied into mEntries and
 * shown in a ListView inside an AlertDialog. EntryAdapter turns each entry into a text row: bold
 * for headers, and with start and end icons from the factory for items. Listeners receive either
 * one tapped entry or, on confirm, the checked item entries. Title, factory, theme and mode live
 * only in fields set by the constructor and setters. With the empty constructor there is no
 * factory, and the list is empty.
 */
package com.privenex.datacleaner.ui.listDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries from an EntryFactory under section headers. In single mode a tap picks an
 * entry; in multiple mode entries are checked and the confirm button hands them on.
 */
public class DefaultListDialog extends DialogFragment {

    public static String TAG = DefaultListDialog.class.getSimpleName();
    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_MULTIPLE = 1;

    private String mTitle;
    private EntryFactory mFactory;
    /**
     * Stays 0 until setTheme is called; a 0 passed to AlertDialog.Builder selects the context's
     * default alert dialog theme.
     */
    private int mTheme;
    private int mSelectionMode = SELECTION_MODE_SINGLE;
    private final List<ItemSelectionListener> mListeners = new ArrayList<>();
    /**
     * Replaced in onCreateDialog; every position used by the adapter, the click listener and
     * onConfirm indexes this list.
     */
    private List<Entry> mEntries = new ArrayList<>();
    private ListView mListView;

    public interface EntryFactory {
        Drawable buildIcon(Entry entry);

        Drawable buildEndIcon(Entry entry);

        /**
         * Items must be Entry objects; a null result is treated as no entries.
         */
        List buildEntries();
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);

        /**
         * Receives only item entries, never headers, and the list may be empty when nothing was
         * checked.
         */
        void onItemsSelected(List entries);
    }

    public DefaultListDialog() {
    }

    public DefaultListDialog(String title, EntryFactory factory) {
        mTitle = title;
        mFactory = factory;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    /**
     * A listener added twice is kept once, so it isn't called twice per selection.
     */
    public void addItemSelectionListener(ItemSelectionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isShowing() {
        // False before the dialog is created and after it is gone.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List entries = mFactory != null ? mFactory.buildEntries() : null;
        // The copy keeps the adapter's positions fixed even if the factory later changes the list
        // it returned.
        mEntries = entries != null ? new ArrayList<Entry>(entries) : new ArrayList<Entry>();

        mListView = new ListView(getActivity());
        mListView.setAdapter(new EntryAdapter());
        boolean multiple = mSelectionMode == SELECTION_MODE_MULTIPLE;
        // With CHOICE_MODE_NONE a tap checks nothing; in single mode it reaches only the click
        // listener below.
        mListView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        if (!multiple) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A header can't arrive here, because isEnabled makes headers untappable.
                    Entry entry = mEntries.get(position);
                    dismiss();
                    for (ItemSelectionListener listener : mListeners) {
                        listener.onItemSelected(entry);
                    }
                }
            });
        }

        // Cancel only closes the dialog; single mode has no positive button because the tap itself
        // is the choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme)
                .setTitle(mTitle)
                .setView(mListView)
                .setNegativeButton(android.R.string.cancel, null);
        if (multiple) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onConfirm();
                }
            });
        }
        return builder.create();
    }

    /**
     * Hands the checked entries to the listeners.
     */
    void onConfirm() {
        List<Entry> picked = new ArrayList<>();
        // Keyed by position; a position never checked reads as false. Example: entries [header A,
        // item x, item y] with x checked give {1: true}, so picked is [x].
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mEntries.size(); i++) {
            if (checked.get(i) && !mEntries.get(i).isHeader()) {
                picked.add(mEntries.get(i));
            }
        }
        LogHelper.log(TAG, "onConfirm " + picked.size());
        for (ItemSelectionListener listener : mListeners) {
            listener.onItemsSelected(picked);
        }
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled header views and item views apart, so the layout
            // getView picked when it inflated a view still fits the row it is reused for.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mEntries.get(position).isHeader() ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Headers can't be picked.
         */
        @Override
        public boolean isEnabled(int position) {
            return !mEntries.get(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry = mEntries.get(position);
            TextView view = (TextView) convertView;
            if (view == null) {
                // The layout is chosen only when inflating. A header gets the plain layout even in
                // multiple mode, so it shows no check box.
                int layout = !entry.isHeader() && mSelectionMode == SELECTION_MODE_MULTIPLE
                        ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_1;
                view = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            }
            view.setText(entry.getTitle());
            if (entry.isHeader()) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                // mFactory is non-null whenever an item exists, because entries come only from the
                // factory.
                Drawable icon = scaled(mFactory.buildIcon(entry), view);
                view.setCompoundDrawables(icon, null, scaled(mFactory.buildEndIcon(entry), view), null);
                // The gap between icon and text equals the row's left padding.
                view.setCompoundDrawablePadding(view.getPaddingLeft());
            }
            return view;
        }

        private Drawable scaled(Drawable icon, TextView view) {
            if (icon != null) {
                // 32 dp converted to pixels, for example density 2.0 gives a 64 px square.
                // setCompoundDrawables draws only drawables that have bounds, so setting them is
                // required.
                int size = (int) (view.getResources().getDisplayMetrics().density * 32);
                icon.setBounds(0, 0, size, size);
            }
            return icon;
        }
    }
}
