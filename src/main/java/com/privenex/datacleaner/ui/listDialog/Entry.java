package com.privenex.datacleaner.ui.listDialog;

/**
 * A row of a list dialog: a section header (no id) or an item with an id and a title.
 */
public class Entry {
    private final String mId;
    private final String mTitle;

    public Entry(String title) {
        this(null, title);
    }

    public Entry(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isHeader() {
        return mId == null;
    }
}
