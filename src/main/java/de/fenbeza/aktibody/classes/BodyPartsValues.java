/*
 * Reads and writes measurement rows of tbl_bodyparts_values through DBHelper, building raw SQL
 * text and turning result rows into BodyPartsValues objects with DBHelper.ToList. Every query
 * method passes its rows through one of the two GetConverted overloads, which rewrite positive
 * value and value2 fields in place through Functions' unit conversions. The single-row lookups
 * pick the oldest or newest row by ordering on created with LIMIT 1; the GetGroup queries reduce
 * rows to one per day or per month. Commit and Delete hand the instance itself to DBHelper, and
 * DeleteAll empties the table.
 */
package de.fenbeza.aktibody.classes;

import android.content.Context;

import de.fenbeza.aktibody.util.DBHandler;
import de.fenbeza.aktibody.util.DBHelper;
import de.fenbeza.aktibody.util.Functions;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BodyPartsValues {

    /**
     * Used by the SELECT * queries, the GetGroup queries and DeleteAll; the other queries spell
     * the table name out.
     */
    public static String table = "tbl_bodyparts_values";

    public int ID;
    public int bodyPartID;
    /**
     * Boxed Doubles, so a column a query does not select leaves the field null. GetConverted
     * checks for null before converting.
     */
    public Double difference;
    public Double value;
    public Double value2;
    public Date created;
    public Date last_modified;
    public String description;
    /**
     * These three are filled only from the day, month and year columns that the GetGroup queries
     * derive from created with strftime; a query without a day column leaves day at 0.
     */
    public int month;
    public int year;
    public int day;

    public BodyPartsValues(){

    }

    /**
     * value2 and created stay null.
     */
    public BodyPartsValues(int id, int bodypartID, double value, double difference){
        this.ID = id;
        this.bodyPartID = bodypartID;
        this.value = value;
        this.difference = difference;
    }

    public BodyPartsValues(int id, int bodypartID, double value, double value2, double difference, Date created){
        this.ID = id;
        this.bodyPartID = bodypartID;
        this.value = value;
        this.difference = difference;
        this.created = created;
        this.value2 = value2;
    }

    public void Commit(Context context) {
        DBHelper.Commit(context, this);
    }

    public void Delete(Context context) {
        DBHelper.Delete(context, this);
    }

    /**
     * Oldest row of this body part by created. Returns null when ToList gives null or an empty
     * list.
     */
    public static BodyPartsValues First(Context context, int datagrid_id){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " order by t.created LIMIT 1";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        if(list == null || list.size() <= 0) return null;

        return GetConverted(context, list).get(0);
    }

    /**
     * Oldest row with a positive value. value2 is not selected, so it stays null.
     */
    public static BodyPartsValues FirstValue(Context context, int datagrid_id){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " AND t.value > 0 order by t.created LIMIT 1";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        if(list == null || list.size() <= 0) return null;

        return GetConverted(context, list).get(0);
    }

    /**
     * Oldest row with a positive value2. value is not selected, so it stays null.
     */
    public static BodyPartsValues FirstValue2(Context context, int datagrid_id){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " AND t.value2 > 0 order by t.created LIMIT 1";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        if(list == null || list.size() <= 0) return null;

        return GetConverted(context, list).get(0);
    }

    /**
     * Newest row per body part. The subquery takes max(created) for each bodyPartID, and the join
     * keeps that part's rows carrying those timestamps.
     */
    public static List<BodyPartsValues> Get(Context context) {
        // If two rows of one part share the newest timestamp, the join returns both.
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "INNER JOIN (SELECT max(created) as d, bodyPartID as b FROM tbl_bodyparts_values group by bodyPartID) ta ON t.created  = ta.d AND t.bodyPartID = ta.b";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        // Conversion here goes by each row's bodyPartID, so only ids below 10 are converted and
        // weight rows keep their stored numbers.
        return GetConverted(context, list);
    }

    /**
     * Mirror of Get(Context) using min(created): the oldest row for each body part.
     */
    public static List<BodyPartsValues> GetMin(Context context) {
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "INNER JOIN (SELECT min(created) as d, bodyPartID as b FROM tbl_bodyparts_values group by bodyPartID) ta ON t.created  = ta.d AND t.bodyPartID = ta.b";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list);
    }

    /**
     * Up to limit rows of one part with value > 0, newest first, with all columns selected.
     */
    public static List<BodyPartsValues> GetValue(Context context, int id, int limit) {
        String myQuery = "SELECT * FROM " + table + " a\n\n\n\n\n" +
                "WHERE a.bodyPartID=" + id + " AND a.value > 0 order by a.created desc LIMIT " + limit;

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list);
    }

    /**
     * Same as GetValue, but filters on value2 > 0.
     */
    public static List<BodyPartsValues> GetValue2(Context context, int id, int limit) {
        String myQuery = "SELECT * FROM " + table + " a\n\n\n\n\n" +
                "WHERE a.bodyPartID=" + id + " AND a.value2 > 0 order by a.created desc LIMIT " + limit;

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list);
    }

    /**
     * The newest limit rows of one part, whatever their values.
     */
    public static List<BodyPartsValues> Get(Context context, int id, int limit) {
        String myQuery = "SELECT * FROM " + table + " a\n\n\n\n\n" +
                "WHERE a.bodyPartID=" + id + " order by a.created desc LIMIT " + limit;

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list);
    }

    /**
     * Pages newest-first: limit 20 with offset 40 skips the 40 newest rows and returns the next
     * 20.
     */
    public static List<BodyPartsValues> Get(Context context, int datagrid_id, int limit, int offset) {
        String myQuery = "SELECT * FROM " + table + " a\n\n\n\n\n" +
                "WHERE a.bodyPartID=" + datagrid_id + " order by a.created desc LIMIT " + limit + " OFFSET "+ offset;

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list);
    }

    /**
     * Newest row of this part, or null if it has none.
     */
    public static BodyPartsValues Last(Context context, int datagrid_id){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " order by t.created desc LIMIT 1";

        List<BodyPartsValues> list = GetConverted(context, DBHelper.ToList(context, BodyPartsValues.class, myQuery));

        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Fetches up to limit rows but returns only the first, which is the same newest row that
     * Last(context, id) gives; limit only bounds the fetch.
     */
    public static BodyPartsValues Last(Context context, int datagrid_id, int limit){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " order by t.created desc LIMIT " + limit;

        List<BodyPartsValues> list = GetConverted(context, DBHelper.ToList(context, BodyPartsValues.class, myQuery));

        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Newest row with a positive value. value2 is not selected and stays null.
     */
    public static BodyPartsValues LastValue(Context context, int datagrid_id){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " AND t.value > 0 order by t.created desc LIMIT 1";

        List<BodyPartsValues> list = GetConverted(context, DBHelper.ToList(context, BodyPartsValues.class, myQuery));

        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Newest row with a positive value2. value is not selected and stays null.
     */
    public static BodyPartsValues LastValue2(Context context, int datagrid_id){
        String myQuery = "SELECT t.ID, t.bodyPartID, t.value2, t.difference, t.created, t.last_modified, t.description FROM tbl_bodyparts_values t " +
                "WHERE bodyPartID=" + datagrid_id + " AND t.value2 > 0 order by t.created desc LIMIT 1";

        List<BodyPartsValues> list = GetConverted(context, DBHelper.ToList(context, BodyPartsValues.class, myQuery));

        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * initializeInstance runs before getInstance, and openDatabase and closeDatabase bracket the
     * statement. The delete has no WHERE, so it removes rows of every body part.
     */
    public static void DeleteAll(Context context){
        DBHandler.initializeInstance(context);
        DBHandler.getInstance().openDatabase().execSQL("delete from " + table);
        DBHandler.getInstance().closeDatabase();
    }

    /**
     * The subquery groups this part's rows by calendar day of created. With MIN(created), SQLite
     * takes b.id from that day's earliest row, and the join keeps that one row per day. The outer
     * filter then drops days whose earliest row has value <= 0, without falling back to a later
     * row that day, and returns the newest limit days.
     */
    public static List<BodyPartsValues> GetGroup(Context context, int id, int limit){

        String myQuery = "SELECT strftime('%d', a.created) as day, strftime('%m', a.created) as month, strftime('%Y', a.created) as year, a.value as value, a.value2 as value2 FROM " + table + " a\n\n" +
                "INNER JOIN (SELECT b.id, MIN(b.created) as created, b.value, b.value2 FROM " + table + " b " +
                "WHERE b.bodyPartID=" + id + " \n" +
                "group by strftime('%m', b.created), strftime('%Y', b.created), strftime('%d', b.created) \n" +
                "order by b.created) as tmp ON a.id = tmp.id\n\n\n\n" +
                "WHERE a.value > 0 AND a.bodyPartID=" + id + " order by a.created desc LIMIT "+ limit;

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        // ID and bodyPartID are not selected, so bodyPartID would read as 0. The overload that
        // takes the part id decides the conversion instead.
        return GetConverted(context, list, id);
    }

    /**
     * One row per calendar month: MAX(created) among rows with value > 0 picks each month's latest
     * positive row. Months after the given day are then cut off. day is not selected, so it stays
     * 0.
     */
    public static List<BodyPartsValues> GetGroup(Context context, int datagrid_id, int year, int month, int day){

        String myQuery = "SELECT strftime('%m', a.created) as month, strftime('%Y', a.created) as year, tmp.value as value, tmp.value2 as value2 \n" +
                "FROM " + table + " a \n\n" +
                "INNER JOIN (SELECT b.id, MAX(b.created) as created, b.value, b.value2  FROM " + table + " b " +
                "WHERE b.bodyPartID=" + datagrid_id + " \n" +
                "AND b.value > 0 \n" +
                "group by strftime('%m', b.created), strftime('%Y', b.created)\n" +
                "order by b.created desc) as tmp ON a.id = tmp.id\n\n" +
                "WHERE a.value > 0 AND a.created <= '" + String.format(Locale.US, "%04d-%02d-%02d 23:59:59", year, month, day) + "' AND a.bodyPartID=" + datagrid_id + " order by a.created desc";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list, datagrid_id);
    }

    /**
     * Like GetGroup(context, id, limit) but for value2: value2 is returned in both value and
     * value2. A day is dropped when its earliest row has value2 <= 0, because the subquery does
     * not filter on value2.
     */
    public static List<BodyPartsValues> GetGroupValue2(Context context, int id, int limit){

        String myQuery = "SELECT strftime('%d', a.created) as day, strftime('%m', a.created) as month, strftime('%Y', a.created) as year, a.value2 as value, a.value2 as value2 FROM " + table + " a\n\n" +
                "INNER JOIN (SELECT b.id, MIN(b.created) as created, b.value, b.value2 FROM " + table + " b " +
                "WHERE b.bodyPartID=" + id + " \n" +
                "group by strftime('%m', b.created), strftime('%Y', b.created), strftime('%d', b.created) \n" +
                "order by b.created) as tmp ON a.id = tmp.id\n\n\n\n" +
                "WHERE a.value2 > 0 AND a.bodyPartID=" + id + " order by a.created desc LIMIT "+ limit;

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list, id);
    }

    /**
     * Monthly variant for value2: each month's latest row with positive value2 is returned with
     * that value2 placed in value. value2 and day are not selected and stay null and 0.
     */
    public static List<BodyPartsValues> GetGroupValue2(Context context, int datagrid_id, int year, int month, int day){

        String myQuery = "SELECT strftime('%m', a.created) as month, strftime('%Y', a.created) as year, tmp.value2 as value\n" +
                "FROM " + table + " a \n\n" +
                "INNER JOIN (SELECT b.id, MAX(b.created) as created, b.value, b.value2  FROM " + table + " b " +
                "WHERE b.bodyPartID=" + datagrid_id + " \n" +
                "AND b.value2 > 0 \n" +
                "group by strftime('%m', b.created), strftime('%Y', b.created)\n" +
                "order by b.created desc) as tmp ON a.id = tmp.id\n\n" +
                "WHERE a.value2 > 0 AND a.created <= '" + String.format(Locale.US, "%04d-%02d-%02d 23:59:59", year, month, day) + "' AND a.bodyPartID=" + datagrid_id + " order by a.created desc";

        List<BodyPartsValues> list = DBHelper.ToList(context, BodyPartsValues.class, myQuery);

        return GetConverted(context, list, datagrid_id);
    }

    /**
     * Uses the passed id for every row instead of the row's bodyPartID. Ids below 10 get length
     * conversion, id 10 gets weight conversion, and ids 11–13 are left as stored.
     */
    public static List<BodyPartsValues> GetConverted(Context context, List<BodyPartsValues> list, int id){
        // Only non-null values above 0 are converted, so 0 and negative numbers pass through
        // unchanged. The list is changed in place and the same list is returned.
        for(int i = 0; i < list.size(); i++){
            if(id < 10) {
                if (list.get(i).value != null && list.get(i).value > 0)
                    list.get(i).value = Functions.convertLengthUnit(context, list.get(i).value);

                if (list.get(i).value2 != null && list.get(i).value2 > 0)
                    list.get(i).value2 = Functions.convertLengthUnit(context, list.get(i).value2);
            }

            if(id == 10) {
                if (list.get(i).value != null && list.get(i).value > 0)
                    list.get(i).value = Functions.convertWeightUnit(context, list.get(i).value);

                if (list.get(i).value2 != null && list.get(i).value2 > 0)
                    list.get(i).value2 = Functions.convertWeightUnit(context, list.get(i).value2);
            }
        }

        return list;
    }

    /**
     * Decides per row from bodyPartID and only converts lengths, for ids below 10. A row whose
     * query did not select bodyPartID has 0 there and would be treated as a length, which is why
     * the GetGroup queries use the overload that takes an id.
     */
    public static List<BodyPartsValues> GetConverted(Context context, List<BodyPartsValues> list){
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).bodyPartID < 10) {
                if (list.get(i).value != null && list.get(i).value > 0)
                    list.get(i).value = Functions.convertLengthUnit(context, list.get(i).value);

                if (list.get(i).value2 != null && list.get(i).value2 > 0)
                    list.get(i).value2 = Functions.convertLengthUnit(context, list.get(i).value2);
            }
        }

        return list;
    }
}
