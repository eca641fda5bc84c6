// Stand-in for the droidninja FilePicker library's picker screens (not available here): lists
// the files with the wanted endings under the external storage directory (a few folders deep,
// hidden folders skipped) as checkable rows, and returns the checked absolute paths with
// RESULT_OK: "SELECTED_PHOTOS" for request 233, "SELECTED_DOCS" for 234. Started by
// FilePickerBuilder; needs a manifest entry.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {

    static final String EXTRA_REQUEST_CODE = "droidninja.filepicker.REQUEST_CODE";
    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_SELECTED = "droidninja.filepicker.SELECTED";
    static final String EXTRA_TYPES = "droidninja.filepicker.TYPES";
    static final String EXTRA_ICONS = "droidninja.filepicker.ICONS";
    static final String EXTRA_FOLDER_VIEW = "droidninja.filepicker.FOLDER_VIEW";
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";

    private static final int MAX_DEPTH = 5;

    private final List<File> mFiles = new ArrayList<>();
    private ArrayList<String> mTypes;
    private ArrayList<Integer> mIcons;
    private ListView mList;
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        final boolean photos = intent.getIntExtra(EXTRA_REQUEST_CODE, FilePickerBuilder.REQUEST_CODE_PHOTO)
                == FilePickerBuilder.REQUEST_CODE_PHOTO;
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        mTypes = intent.getStringArrayListExtra(EXTRA_TYPES);
        mIcons = intent.getIntegerArrayListExtra(EXTRA_ICONS);
        final boolean folderView = intent.getBooleanExtra(EXTRA_FOLDER_VIEW, false);
        ArrayList<String> selected = intent.getStringArrayListExtra(EXTRA_SELECTED);

        // Finds files by walking the external storage folders itself, at most MAX_DEPTH levels
        // down and skipping any dot-named entry, whereas the library queries the device's media
        // store, so files the library would list can be missing here.
        collect(Environment.getExternalStorageDirectory(), 0);
        // earlier picks stay choosable even if they lie outside the scanned folders
        for (String path : selected) {
            File file = new File(path);
            if (file.isFile() && !mFiles.contains(file)) {
                mFiles.add(file);
            }
        }
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return folderView ? a.getPath().compareToIgnoreCase(b.getPath())
                        : a.getName().compareToIgnoreCase(b.getName());
            }
        });

        final List<String> rows = new ArrayList<>();
        for (File file : mFiles) {
            rows.add(folderView ? file.getParentFile().getName() + "/" + file.getName() : file.getName());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        String what = photos ? "photos" : "files";
        title.setText(mFiles.isEmpty() ? "No " + what + " found"
                : mMaxCount == Integer.MAX_VALUE ? "Select " + what : "Select up to " + mMaxCount + " " + what);
        layout.addView(title);

        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row is plain text, the file name (or parent folder and name in folder view) with
        // its type's icon and no image preview, whereas the library shows photos as a thumbnail
        // grid.
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(iconFor(mFiles.get(position)), 0, 0, 0);
                return row;
            }
        });
        for (int i = 0; i < mFiles.size(); i++) {
            if (selected.contains(mFiles.get(i).getAbsolutePath())) {
                mList.setItemChecked(i, true);
            }
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mList.isItemChecked(position) && mList.getCheckedItemCount() > mMaxCount) {
                    mList.setItemChecked(position, false);
                    Toast.makeText(FilePickerActivity.this, "You can select up to " + mMaxCount + " files",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        layout.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = mList.getCheckedItemPositions();
                for (int i = 0; i < mFiles.size(); i++) {
                    if (checked.get(i)) {
                        paths.add(mFiles.get(i).getAbsolutePath());
                    }
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(photos ? "SELECTED_PHOTOS" : "SELECTED_DOCS", paths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(done);
        setContentView(layout);
    }

    private void collect(File dir, int depth) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(child, depth + 1);
                }
            } else if (typeIndex(child) >= 0) {
                mFiles.add(child);
            }
        }
    }

    private int typeIndex(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (int i = 0; i < mTypes.size(); i++) {
            if (name.endsWith(mTypes.get(i).toLowerCase(Locale.US))) {
                return i;
            }
        }
        return -1;
    }

    private int iconFor(File file) {
        int index = typeIndex(file);
        return index >= 0 ? mIcons.get(index) : 0;
    }
}
