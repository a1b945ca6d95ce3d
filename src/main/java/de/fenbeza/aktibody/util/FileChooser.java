package de.fenbeza.aktibody.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.fenbeza.aktibody.adapters.FileChooserAdapter;
import de.fenbeza.aktibody.classes.ListObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog listing folders and the files with the given extension, starting in external storage.
 * Folders open, ".." goes up, a file closes the dialog and goes to the listener.
 */
public class FileChooser {

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private Activity activity;
    private ListView list;
    private AlertDialog dialog;
    private File currentPath;
    private String extension = null;
    private FileSelectedListener fileListener;
    private List<ListObject> items = new ArrayList<>();

    public FileChooser(Activity activity) {
        this.activity = activity;
        list = new ListView(activity);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListObject item = items.get(position);
                if (item.file == null) {
                    refresh(currentPath.getParentFile());
                } else if (item.file.isDirectory()) {
                    refresh(item.file);
                } else {
                    dialog.dismiss();
                    if (fileListener != null) {
                        fileListener.fileSelected(item.file);
                    }
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).setView(list).create();
        currentPath = Environment.getExternalStorageDirectory();
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    public FileChooser setExtension(String extension) {
        this.extension = extension == null ? null : extension.toLowerCase();
        return this;
    }

    public void showDialog() {
        refresh(currentPath);
        dialog.show();
    }

    // Lists ".." (if there is a parent), then the folders, then the matching files, by name
    private void refresh(File path) {
        currentPath = path;
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] all = path.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isDirectory()) {
                    dirs.add(file);
                } else if (extension == null || file.getName().toLowerCase().endsWith(extension)) {
                    files.add(file);
                }
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(files, byName);

        items = new ArrayList<>();
        if (path.getParentFile() != null) {
            items.add(new ListObject(".."));
        }
        for (File dir : dirs) {
            items.add(new ListObject(dir));
        }
        for (File file : files) {
            items.add(new ListObject(file));
        }
        dialog.setTitle(path.getPath());
        list.setAdapter(new FileChooserAdapter(activity, items));
    }
}
