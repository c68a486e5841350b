/*
 * Opens the prebuilt africannews.db that is bundled with the app, through SQLiteAssetHelper at
 * database version 1, for the activities' queries.
 */
package com.fendano.africannews;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class AssetsDBHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "africannews.db";
    private static final int DATABASE_VERSION = 1;

    public AssetsDBHelper (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
