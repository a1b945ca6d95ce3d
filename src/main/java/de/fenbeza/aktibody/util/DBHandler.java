package de.fenbeza.aktibody.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's single database. Tables are made by DBHelper.Init, so onCreate and onUpgrade do
 * nothing. One shared instance counts its opens, so nested open/close pairs share one database.
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "aktibody.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHandler instance;
    private static int openCounter = 0;

    private Context context;
    private SQLiteDatabase database;

    /**
     * The name is ignored: the app has only one database (callers pass "").
     */
    public DBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
        this.context = context;
    }

    public DBHandler(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DBHandler(context.getApplicationContext());
        }
    }

    public static synchronized DBHandler getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DBHandler.class.getSimpleName() + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (openCounter == 1) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the database to a new aktiBODY_<timestamp>.db in external storage.
     */
    public static File exportDatabase() throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "aktiBODY_" + timestamp + ".db");
        copy(new FileInputStream(getInstance().context.getDatabasePath(DATABASE_NAME)), file);
        return file;
    }

    /**
     * Writes the stream to a file of that name in the cache dir, ready for importDatabase.
     */
    public static File exportDatabase(String name, InputStream in) throws IOException {
        File file = new File(getInstance().context.getCacheDir(), name);
        copy(in, file);
        return file;
    }

    public void importDatabase(String path) throws IOException {
        importDatabase(new File(path));
    }

    /**
     * Replaces the database file. The shared database is closed first, so the next openDatabase
     * reads the new file.
     */
    public void importDatabase(File file) throws IOException {
        if (instance != null) {
            synchronized (instance) {
                instance.close();
                openCounter = 0;
            }
        }
        copy(new FileInputStream(file), context.getDatabasePath(DATABASE_NAME));
    }

    private static void copy(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
