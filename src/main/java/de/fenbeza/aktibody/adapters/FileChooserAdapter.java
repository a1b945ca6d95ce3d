/*
 * Shows a list of files and folders to choose from, one row per ListObject with its name, size,
 * icon and last-modified date. The adapter keeps its own list in mFiles and hands no items to the
 * ArrayAdapter constructor, so getCount and getView read mFiles directly. Rows whose entry has no
 * File fall back to fileName and hide the icon and subheadline and leave size and date empty.
 */
package de.fenbeza.aktibody.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.classes.ListObject;

import java.text.DecimalFormat;
import java.util.List;

public class FileChooserAdapter extends ArrayAdapter<ListObject> {
    /**
     * One Kibibyte as a long value (1024 bytes).
     */
    private static final long KiB = 1024;
    /**
     * One Mebibyte as a long value (1048576 bytes).
     */
    private static final long MiB = KiB * KiB;
    /**
     * Context used for Picasso and for the system date and time formats.
     */
    public Context mActivity;
    public List<ListObject> mFiles;
    /**
     * Prints at most two decimals and drops trailing zeros; one instance serves every call.
     */
    private final static DecimalFormat format = new DecimalFormat("#.##");

    public FileChooserAdapter(Activity activity, List<ListObject> files) {
        super(activity, 0);
        this.mActivity = activity;
        this.mFiles = files;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    /**
     * The thresholds are strict: exactly 1024 bytes gives '1024 B', 1536 gives '1.5 KB', 1048576
     * gives '1024 KB' and 2621440 gives '2.5 MB'.
     */
    public String getFileSize(double size) {
        if (size > MiB) {
            return format.format(size / MiB) + " MB";
        } else if (size > KiB) {
            return format.format(size / KiB) + " KB";
        }

        return format.format(size) + " B";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListObject item = mFiles.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_simple_list, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        // Entries without a File show their stored fileName instead.
        name.setText(item.file != null ? item.file.getName() : item.fileName);

        TextView size = convertView.findViewById(R.id.size);
        // A zero length or a missing file clears the size text.
        if (item.file != null && item.file.length() > 0) {
            size.setText(getFileSize(item.file.length()));
        } else {
            size.setText("");
        }
        int drawable = 0;
        // Directories get a folder icon and other files a file icon; drawable stays 0 when there
        // is no File, which hides the icon below.
        if (item.file != null) {
            if (item.file.isDirectory()) {
                drawable = R.mipmap.ic_folder;
            } else {
                drawable = R.mipmap.ic_file;
            }
        }
        ImageView icon = convertView.findViewById(R.id.icon);
        if (drawable != 0) {
            icon.setVisibility(View.VISIBLE);
            // The icon is loaded again for each row because a recycled view may still hold the
            // previous row's icon.
            Picasso.with(mActivity.getApplicationContext()).load(drawable).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        // The subheadline is shown only for entries that are files and not directories; the date
        // line combines the medium date and the system time format of the last-modified time.
        convertView.findViewById(R.id.subheadline).setVisibility(item.file == null || item.file.isDirectory() ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.date)).setText(item.file != null ? DateFormat.getMediumDateFormat(mActivity).format(item.file.lastModified()) + " " +
                DateFormat.getTimeFormat(mActivity).format(item.file.lastModified()) : "");
        return convertView;
    }
}
