package de.fenbeza.aktibody.classes;

import java.io.File;

/**
 * One row of the FileChooser. A row without a File is the ".." row.
 */
public class ListObject {
    public File file;
    public String fileName;

    public ListObject(File file) {
        this.file = file;
        this.fileName = file.getName();
    }

    public ListObject(String fileName) {
        this.fileName = fileName;
    }
}
