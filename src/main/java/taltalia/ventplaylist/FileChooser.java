/*
 * Dialog for browsing external storage and picking one file. The constructor builds a ListView
 * styled with the stored background setting, then lists the storage root; refresh rebuilds the
 * list for a directory with an optional parent entry, readable non-hidden directories sorted first
 * and matching readable files sorted after. Tapping a directory or the parent entry calls refresh
 * again, while tapping a file passes it to the listener and closes the dialog. setExtension and
 * setFileListener affect only later listings and selections, so the first root listing shows every
 * readable file.
 */
package taltalia.ventplaylist;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileChooser {
    /**
     * Label of the parent entry; getChosenFile maps it back to the parent of currentPath.
     */
    private static final String PARENT_DIR = "...";
    private final Activity activity;
    private ListView list;
    private Dialog dialog;
    /**
     * Directory listed now; getChosenFile resolves tapped names against it.
     */
    private File currentPath;

    private DBManager manager;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }
    private FileChooser.FileSelectedListener fileListener;

    /**
     * Lower-cased suffix to match; null shows every readable file.
     */
    private String extension = null;


    public FileChooser(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        list = new ListView(activity);

        // A short-lived connection only to read background setting column 0, closed again right
        // away.
        manager = new DBManager(activity);
        manager.openDatabase();
        Cursor c = manager.getBackgroundSettings();
        c.moveToFirst();

        setBackground(list, c.getInt(0));
        c.close();
        manager.closeDatabase();

        list.setDivider(new ColorDrawable(Color.parseColor("#FF4A4D93")));
        list.setDividerHeight(2);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                String fileChosen = (String) list.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                // Directories, including the parent entry, are listed in place and the dialog
                // stays open.
                if (chosenFile.isDirectory()) {
                    refresh(chosenFile);
                } else {
                    if (fileListener != null) {
                        fileListener.fileSelected(chosenFile);
                    }
                    // The dialog closes after the listener returns, and also when no listener is
                    // set.
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(list);
        refresh(Environment.getExternalStorageDirectory());
    }

    public void setExtension(String extension) {
        // Matching is a case-insensitive endsWith, so "db" admits any name ending in those two
        // letters, with or without a dot.
        this.extension = (extension == null) ? null :
                extension.toLowerCase();
    }

    public FileChooser setFileListener(FileChooser.FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    private void refresh(File path)
    {
        this.currentPath = path;
        // A path that does not exist leaves the previous list and title in place, while
        // currentPath already points at the new path.
        if (path.exists()) {
            File[] dirs = path.listFiles(new FileFilter()
            {
                public boolean accept(File file)
                {
                    return (file.isDirectory() && file.canRead());
                }
            });
            File[] files = path.listFiles(new FileFilter()
            {
                public boolean accept(File file)
                {
                    if (!file.isDirectory()) {
                        if (!file.canRead()) {
                            return false;
                        }
                        else if (extension == null) {
                            return true;
                        }
                        else {
                            return file.getName().toLowerCase().endsWith(extension);
                        }
                    }
                    return false;
                }
            });

            // i counts directories, k the hidden ones among them, z the files; i is then reused as
            // the write index.
            int i = 0;
            int k = 0;
            int z = 0;
            // hidden directories (names starting with ".") are counted so they can be left out
            if (dirs != null && dirs.length > 0) {
                for (File dir : dirs) {
                    if(dir.getName().substring(0,1).equals("."))
                        k = k + 1;
                }
                i = dirs.length;
            }
            if (files != null && files.length > 0) {
                z = files.length;
            }
            String[] fileList;
            // At the filesystem root there is no parent entry. In a non-root directory with 5
            // directories, 1 of them hidden, and 3 files, the array gets 5 - 1 + 3 + 1 = 8 slots,
            // with index 0 holding the parent entry.
            if (path.getParentFile() == null) {
                fileList = new String[i-k+z];
                i = 0;
            } else {
                fileList = new String[i-k+z+1];
                fileList[0] = PARENT_DIR;
                i = 1;
            }
            if (dirs != null && dirs.length > 0) {
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    // Same test as in the counting loop, so exactly k names are skipped and the
                    // array is filled to the end.
                    if(!dir.getName().substring(0,1).equals(".")){
                        fileList[i++] = dir.getName();
                    }
                }
            }
            // Only directories starting with a dot are left out; such files are still listed.
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                for (File file : files) {
                    fileList[i++] = file.getName();
                }
            }
            dialog.setTitle(currentPath.getPath());
            ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(
                    activity,
                    R.layout.file_chooser_list_item,
                    fileList)
            {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent)
                {
                    // Keeps each name on a single line.
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view;
                    textView.setSingleLine(true);
                    return view;
                }
            };
            list.setAdapter(fileAdapter);
        }
    }

    private File getChosenFile(String fileChosen) {
        if (fileChosen.equals(PARENT_DIR)) {
            return currentPath.getParentFile();
        } else {
            return new File(currentPath, fileChosen);
        }
    }

    /**
     * Same value-to-drawable mapping as the Backup screen: 0 to 3 pick a drawable, any other value
     * gives dark.
     */
    private void setBackground(ListView listView, int color){
        switch (color){
            case 0:listView.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1:listView.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2:listView.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3:listView.setBackgroundResource(R.drawable.back_white_ver);
                break;
            default:listView.setBackgroundResource(R.drawable.back_dark_ver);
                break;
        }
    }
}
