// Stand-in for the droidninja FilePicker library's builder (not available here): collects the
// picker settings and starts FilePickerActivity, which lists the matching files on the device's
// external storage and returns the chosen absolute paths. pickPhoto answers request code 233 with
// extra "SELECTED_PHOTOS", pickFile answers 234 with "SELECTED_DOCS" (ArrayList<String>).
// Camera support and orientation are accepted but not offered: the picker lists files only.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerBuilder {

    static final int REQUEST_CODE_PHOTO = 233;
    static final int REQUEST_CODE_DOC = 234;

    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".bmp", ".webp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm"};
    private static final String[] DOC_TYPES = {".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".txt"};

    private int mMaxCount = Integer.MAX_VALUE;
    private ArrayList<String> mSelectedFiles = new ArrayList<>();
    private boolean mVideoPicker;
    private boolean mShowGifs = true;
    private boolean mFolderView;
    private int mTheme;
    private boolean mDocSupport = true;
    private final ArrayList<String> mFileTypes = new ArrayList<>();
    private final ArrayList<Integer> mFileTypeIcons = new ArrayList<>();

    /** A fresh builder each time, so settings of one pick do not carry over to the next. */
    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    /** Paths shown as already chosen. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        mSelectedFiles = new ArrayList<>(selectedFiles);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enabled) {
        mVideoPicker = enabled;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        mShowGifs = show;
        return this;
    }

    /** Rows then show their folder and are sorted by it. */
    public FilePickerBuilder showFolderView(boolean show) {
        mFolderView = show;
        return this;
    }

    public FilePickerBuilder enableOrientation(boolean enabled) {
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        mTheme = theme;
        return this;
    }

    /** Lets pickFile list files with these endings (e.g. ".pdf"), shown with this icon. */
    public FilePickerBuilder addFileSupport(String title, String[] extensions, int drawable) {
        for (String extension : extensions) {
            mFileTypes.add(extension);
            mFileTypeIcons.add(drawable);
        }
        return this;
    }

    /** Whether pickFile also lists the common document types (PDF, Word, PowerPoint, Excel, text). */
    public FilePickerBuilder enableDocSupport(boolean enabled) {
        mDocSupport = enabled;
        return this;
    }

    public void pickPhoto(Activity activity) {
        ArrayList<String> types = new ArrayList<>(Arrays.asList(IMAGE_TYPES));
        if (mShowGifs) {
            types.add(".gif");
        }
        if (mVideoPicker) {
            types.addAll(Arrays.asList(VIDEO_TYPES));
        }
        ArrayList<Integer> icons = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            icons.add(0);
        }
        start(activity, types, icons, REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        ArrayList<String> types = new ArrayList<>(mFileTypes);
        ArrayList<Integer> icons = new ArrayList<>(mFileTypeIcons);
        if (mDocSupport) {
            for (String type : DOC_TYPES) {
                types.add(type);
                icons.add(0);
            }
        }
        start(activity, types, icons, REQUEST_CODE_DOC);
    }

    private void start(Activity activity, ArrayList<String> types, ArrayList<Integer> icons, int requestCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, mMaxCount);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, mSelectedFiles);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_TYPES, types);
        intent.putIntegerArrayListExtra(FilePickerActivity.EXTRA_ICONS, icons);
        intent.putExtra(FilePickerActivity.EXTRA_FOLDER_VIEW, mFolderView);
        intent.putExtra(FilePickerActivity.EXTRA_THEME, mTheme);
        activity.startActivityForResult(intent, requestCode);
    }
}
