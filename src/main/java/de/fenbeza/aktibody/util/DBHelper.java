/*
 * Maps plain Java objects to SQLite tables through reflection. A model class names its table in a
 * String field called table and its row key in an int field called ID. Init creates the table or
 * adds missing columns from the declared field types. Commit inserts or updates one object, Delete
 * removes its row, and ToList turns the rows of a raw query back into new instances through set.
 * Each call opens the shared database from DBHandler and closes it again before returning; Commit
 * and ToList query the table, so Init must have created it first.
 */
package de.fenbeza.aktibody.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DBHelper {

    /**
     * Saves one object. Fields with a matching column are copied into ContentValues. Then the row
     * whose id equals ID is updated, or, when ID is 0, a new row is inserted and its row id is
     * written back into ID.
     */
    public static <T> void Commit(Context ctx, T objectToSave) {
        ContentValues cv = new ContentValues();
        Field[] Fields = objectToSave.getClass().getDeclaredFields();
        String table = "";
        int id = 0;
        try {
            // Both fields are read without setAccessible, so they must be accessible from this
            // class. If the table lookup fails, table stays empty and nothing is saved; if the ID
            // lookup fails, id stays 0 and the object is inserted.
            table = (String) objectToSave.getClass().getDeclaredField("table").get(objectToSave);
            id = (int) objectToSave.getClass().getDeclaredField("ID").get(objectToSave);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


        if (table != null && table != "") {

            DBHandler.initializeInstance(ctx);
            SQLiteDatabase db = DBHandler.getInstance().openDatabase();

            // The query serves only to learn the table's column names. Fields without a column,
            // such as table itself, are then skipped instead of making the insert fail.
            Cursor curs = db.rawQuery("SELECT * FROM " + table, null);


            for (int x = 0; x < Fields.length; x++) {
                Field tmpfield = Fields[x];
                try {
                    // ID is left out because the row key comes from the where clause on update and
                    // from AUTOINCREMENT on insert.
                    if (!tmpfield.getName().equals("ID") && curs.getColumnIndex(tmpfield.getName()) > -1) {


                        // Only String, int, boolean, double/Double and Date fields are written,
                        // and fields of any other type are left out. An exception on one field
                        // drops just that field.
                        if (tmpfield.getType() == String.class) {
                            cv.put(tmpfield.getName(), (String) tmpfield.get(objectToSave));
                        } else if (tmpfield.getType() == int.class) {
                            cv.put(tmpfield.getName(), (int) tmpfield.get(objectToSave));
                        } else if (tmpfield.getType() == boolean.class) {
                            cv.put(tmpfield.getName(), (boolean) tmpfield.get(objectToSave));
                        } else if (tmpfield.getType() == Double.class || tmpfield.getType() == double.class) {
                            cv.put(tmpfield.getName(), (Double) tmpfield.get(objectToSave));
                        } else if (tmpfield.getType() == Date.class) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
                            Calendar cal = Calendar.getInstance(new Locale("en", "EN"));

                            Date temp = (Date) tmpfield.get(objectToSave);
                            if (temp == null) {
                                cv.put(tmpfield.getName(), "null");
                            } else {
                                cal.setTime(temp);
                                String nowAsISO = format.format(cal.getTime());
                                cv.put(tmpfield.getName(), nowAsISO);
                            }
                        }

                    }
                } catch (Exception ex) {

                }
            }
            curs.close();
            // For example, ID 7 updates the row matching "id=7", while ID 0 marks an object that
            // was never saved.
            if (id != 0) {
                db.update(table, cv, "id=" + id, null);
            } else {
                // insert returns the new row id, which is narrowed to int and stored in ID, so a
                // later Commit of the same object updates instead of inserting again.
                long newRowId = db.insert(table, null, cv);

                try {
                    objectToSave.getClass().getDeclaredField("ID").set(objectToSave, (int) newRowId);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            DBHandler.getInstance().closeDatabase();
        }

    }

    /**
     * Removes the row whose id equals the object's ID from the table named by its table field,
     * with both values concatenated into the SQL text. An object still at ID 0 matches no row,
     * since AUTOINCREMENT ids start at 1.
     */
    public static <T> void Delete(Context ctx, T objectToDelete) {
        String table = "";
        try {
            table = (String) objectToDelete.getClass().getDeclaredField("table").get(objectToDelete);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        int id = 0;
        try {
            id = (int) objectToDelete.getClass().getDeclaredField("ID").get(objectToDelete);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        DBHandler.initializeInstance(ctx);
        SQLiteDatabase db = DBHandler.getInstance().openDatabase();
        db.execSQL("delete from " + table + " where id=" + id);
        DBHandler.getInstance().closeDatabase();
    }


    /**
     * Creates the table for a model class, or adds columns for fields that the existing table
     * lacks. The table field is read with the class as the target, so here it must be static.
     * Existing columns are never removed or retyped.
     */
    public static <T> void Init(Context ctx, Class<T> objectClass) {


        DBHandler.initializeInstance(ctx);
        SQLiteDatabase db = DBHandler.getInstance().openDatabase();


        String table = "";
        try {
            table = (String) objectClass.getDeclaredField("table").get(objectClass);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (table != null && table != "") {
            boolean hasTable = TableExists(db, table);

            StringBuilder query = new StringBuilder();
            Field[] Fields = objectClass.getDeclaredFields();
            ArrayList<String> lstQuery = new ArrayList<>();
            int size = 0;
            if (!hasTable) {
                // For fields ID (int), name (String) and weight (double) this builds "CREATE TABLE
                // t(ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT , weight DECIMAL(18,2) );".
                // Fields of other types get no column.
                query.append("CREATE TABLE ").append(table).append("(");
                for (int x = size; x < Fields.length; x++) {

                    Field tmpfield = Fields[x];

                    String fieldtype = "";
                    String primarykey = "";

                    // Booleans share INTEGER: ContentValues writes them as 1 or 0, and set reads
                    // any value above 0 back as true.
                    if (tmpfield.getType() == int.class || tmpfield.getType() == boolean.class) {
                        fieldtype = "INTEGER";
                    } else if (tmpfield.getType() == Double.class || tmpfield.getType() == double.class) {
                        fieldtype = "DECIMAL(18,2)";
                    } else if (tmpfield.getType() == Date.class) {
                        fieldtype = "DATETIME";
                    } else if (tmpfield.getType() == String.class) {
                        fieldtype = "TEXT";
                    }

                    if (fieldtype != "" && !tmpfield.getName().equals("table")) {
                        if (tmpfield.getName().equals("ID"))
                            primarykey = "PRIMARY KEY AUTOINCREMENT";
                        lstQuery.add(tmpfield.getName() + " " + fieldtype + " " + primarykey);
                    }


                }
                query.append(TextUtils.join(", ", lstQuery)).append(");");
                db.execSQL(query.toString());
            } else {
                for (int x = 0; x < Fields.length; x++) {

                    Field tmpfield = Fields[x];


                    String fieldtype = "";

                    if (tmpfield.getType() == int.class || tmpfield.getType() == boolean.class) {
                        fieldtype = "INTEGER";
                    } else if (tmpfield.getType() == Double.class || tmpfield.getType() == double.class) {
                        fieldtype = "DECIMAL(18,2)";
                    } else if (tmpfield.getType() == Date.class) {
                        fieldtype = "DATETIME";
                    } else if (tmpfield.getType() == String.class) {
                        fieldtype = "TEXT";
                    }

                    if (fieldtype != "" && !tmpfield.getName().equals("table")) {
                        // A new one-row cursor is opened per field, only to read the current
                        // column names.
                        Cursor curs = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);

                        if (curs.getColumnIndex(tmpfield.getName()) == -1) {
                            // Fields marked Virtual never get a column added here. A failing ALTER
                            // is ignored, so one bad column does not stop the rest.
                            if (tmpfield.getAnnotation(Virtual.class) == null) {
                                try {
                                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + tmpfield.getName() + " " + fieldtype + ";");
                                } catch (Exception e) {

                                }
                            }
                        }
                        if (curs != null)
                            curs.close();
                    }

                }
            }
        }
        DBHandler.getInstance().closeDatabase();
    }

    /**
     * Looks the name up in sqlite_master among entries of type table and returns true once a row
     * matches. A null name, a null database or a closed database gives false without querying.
     */
    public static boolean TableExists(SQLiteDatabase db, String tableName) {
        boolean found = false;

        // Check parameters
        if ((tableName != null) && (db != null) && (db.isOpen())) {
            // Look the table up in sqlite_master
            Cursor mCursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if ((mCursor != null) && mCursor.moveToFirst()) {
                while (!mCursor.isAfterLast()) {
                    mCursor.moveToNext();
                    found = true;
                }
            }
            mCursor.close();
        }
        return found;
    }

    /**
     * Runs the caller's SQL unchanged and builds one new object per result row, filling each field
     * whose name appears as a result column. newInstance needs an accessible no-argument
     * constructor. A row whose object cannot be built is printed and skipped, and an empty result
     * gives an empty list.
     */
    public static <T> ArrayList<T> ToList(Context ctx, Class<T> objectClass, String query) {

        Field[] Fields = objectClass.getDeclaredFields();


        DBHandler.initializeInstance(ctx);
        SQLiteDatabase db = DBHandler.getInstance().openDatabase();


        Cursor curs = db.rawQuery(query, null);

        ArrayList<T> lstObjects = new ArrayList<T>();

        if (curs != null)
            if (curs.moveToFirst()) {
                do {
                    try {
                        T obj = objectClass.newInstance();
                        for (int x = 0; x < Fields.length; x++) {
                            Field tmpfield = Fields[x];
                            if (curs.getColumnIndex(tmpfield.getName()) > -1) {
                                set(obj, tmpfield, curs);
                            }
                        }
                        lstObjects.add(obj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Advances one row per pass and stops after the last one; moveToFirst above
                    // guarantees at least one row.
                    curs.moveToNext();

                } while (!curs.isAfterLast());
            }

        if (curs != null)
            curs.close();
        DBHandler.getInstance().closeDatabase();

        return lstObjects;
    }

    /**
     * Copies one column of the current cursor row into the field, converting by the field's type.
     * Any exception is swallowed, so the field keeps its default value.
     */
    private static <T> void set(Object obj, Field tmpfield, Cursor curs) {

        try {

            // day, month and year are read as text and parsed to int
            if (tmpfield.getName().equals("day") || tmpfield.getName().equals("month") || tmpfield.getName().equals("year")) {
                // A SQL NULL leaves the field untouched. Text that is not a whole number throws,
                // and the outer catch swallows it.
                String valueString = curs.getString(curs.getColumnIndex(tmpfield.getName()));
                if (valueString != null) {
                    int value = Integer.parseInt(valueString);
                    tmpfield.set(obj, value);
                }
                return;
            }


            if (tmpfield.getType() == String.class) {
                tmpfield.set(obj, curs.getString(curs.getColumnIndex(tmpfield.getName())));
            } else if (tmpfield.getType() == int.class) {
                tmpfield.set(obj, curs.getInt(curs.getColumnIndex(tmpfield.getName())));
            } else if (tmpfield.getType() == boolean.class) {
                tmpfield.set(obj, curs.getInt(curs.getColumnIndex(tmpfield.getName())) > 0);
            } else if (tmpfield.getType() == double.class || tmpfield.getType() == Double.class) {
                tmpfield.set(obj, curs.getDouble(curs.getColumnIndex(tmpfield.getName())));
            } else if (tmpfield.getType() == Date.class) {

                String datestring = curs.getString(curs.getColumnIndex(tmpfield.getName()));

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
                // The text "null" that Commit writes for a null Date leaves the field null. A SQL
                // NULL makes equals throw, and the outer catch absorbs it with the same result.
                if (!datestring.equals("null")) {
                    try {
                        tmpfield.set(obj, format.parse(datestring));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Marks a field that Init must not add as a new column to an existing table. Runtime retention
     * is needed so that getAnnotation can see it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Virtual {
    }
}
