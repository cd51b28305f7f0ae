/*
 * Shows the entries of one folder as a plain text list, sorted, and hands the tapped one back to
 * the caller as the activity result. onCreate fills the files array that onListItemClick later
 * indexes by list position, so the array and the list of names must stay in the same order.
 */
package eu.taldenex.androidfragments;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files of the folder given in EXTRA_DIRECTORY. The chosen one is returned as
 * resultLong (full path) and resultShort (file name).
 */
public class FilePickerActivity extends ListActivity {
    public static final String EXTRA_DIRECTORY = "directory";
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        files = new File(getIntent().getStringExtra(EXTRA_DIRECTORY)).listFiles();
        // listFiles gives null when the path is not a readable folder; an empty array then shows
        // an empty list instead of failing later on the length.
        if (files == null) {
            files = new File[0];
        }
        // File objects sort by path, and the names are built from this sorted array, so list
        // position i always matches files[i].
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        result.putExtra("resultLong", files[position].getAbsolutePath());
        result.putExtra("resultShort", files[position].getName());
        setResult(RESULT_OK, result);
        finish();
    }
}
