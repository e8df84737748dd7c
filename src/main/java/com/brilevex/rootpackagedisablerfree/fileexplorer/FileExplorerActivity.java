/*
 * Lets the user browse folders and returns a chosen folder path plus a file name to the caller.
 * The current folder is kept in one field that list taps change. showFolder rebuilds the shared
 * entries list from that folder and notifies the adapter. returnPath puts the folder and the
 * chosen name into the result intent and finishes the activity. Tapping a folder moves into it,
 * and tapping a file ends the activity.
 */
package com.brilevex.rootpackagedisablerfree.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.BaseActivity;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file for import or export. Returns RESULT_OK with "GetPath" (the folder) and
 * "GetFileName". For export ("import_export_tag" 2) the folder itself may be chosen, which gives
 * the default export file name. Back cancels.
 */
public class FileExplorerActivity extends BaseActivity {

    private static final String PARENT = "..";

    private File folder;
    private final ArrayList<String> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);

        // Starts in the folder of the current path, else in external storage.
        File current = new File(AppPrefs.getInstance(this).getString("import_export_filepath", "")).getParentFile();
        // If the stored path has no parent, or its parent is not an existing folder, browsing
        // starts in external storage instead.
        folder = (current != null && current.isDirectory()) ? current : Environment.getExternalStorageDirectory();

        pathView = findViewById(R.id.current_path_tv);
        Button selectFolderButton = findViewById(R.id.select_folder_bt);
        // Any other tag, including the default 0 when the extra is missing, hides the folder
        // button, so only a file can be picked.
        if (getIntent().getIntExtra("import_export_tag", 0) == 2) {
            selectFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the current folder with the default export name from the string
                    // resource; no file is checked or created here.
                    returnPath(getString(R.string.default_export_file));
                }
            });
        } else {
            selectFolderButton.setVisibility(View.GONE);
        }

        ListView listView = findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = entries.get(i);
                // showFolder offers ".." only when the current folder has a parent, so the parent
                // taken here is not null.
                File picked = PARENT.equals(name) ? folder.getParentFile() : new File(folder, name);
                if (picked.isDirectory()) {
                    folder = picked;
                    showFolder();
                } else {
                    // Only the bare name is passed; the folder is sent separately as GetPath.
                    returnPath(name);
                }
            }
        });
        showFolder();
    }

    /**
     * Folders first, then files, each sorted by name; ".." leads up unless this is the root.
     */
    private void showFolder() {
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        if (folder.getParentFile() != null) {
            entries.add(PARENT);
        }
        // listFiles returns null for a folder that cannot be read, which leaves ".." as the only
        // entry.
        File[] files = folder.listFiles();
        if (files != null) {
            // Sorting Files by path orders them by name within one folder. The two loops then put
            // folders before files while keeping that order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(file.getName());
                }
            }
            for (File file : files) {
                if (!file.isDirectory()) {
                    entries.add(file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void returnPath(String fileName) {
        Intent intent = new Intent();
        intent.putExtra("GetPath", folder.getAbsolutePath());
        intent.putExtra("GetFileName", fileName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
