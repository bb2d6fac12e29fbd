/*
 * In-memory content provider that tests register under the media authority. Every insert's values
 * are kept in a static list for the test to read, and the returned URI ends with the row count.
 * Queries return null, and updates and deletes change nothing.
 */
package com.dalmeno.emotionratecamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A phone's media store with legacy storage: it takes the DATA column that Robolectric's refuses. */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Cleared in onCreate, so each registration starts with an empty list.
     */
    static final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        inserted.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        // E.g. the first insert appends /1 to the given URI, and the second appends /2.
        return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
