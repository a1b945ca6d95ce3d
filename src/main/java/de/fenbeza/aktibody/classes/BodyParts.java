/*
 * Builds the fixed catalogue of body measurements as new BodyParts objects on every call to
 * Get(Context), taking each entry's range and default from the length and weight unit settings
 * that Functions reports. Type 1 entries (ids 1–9) are circumferences that carry layout data:
 * side, top margin and width. Type 2 entries (ids 10–13) are weight and percentage values that
 * carry a color, a header image and tab positions 1–4. The filtering helpers each rebuild the
 * whole list through Get(Context) and then select from it, so no instance is shared between calls.
 */
package de.fenbeza.aktibody.classes;

import android.content.Context;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.util.Functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BodyParts implements Serializable {

    public int id;
    public int type;
    public String name;
    public int sort;
    public int marginTop;
    public float width;
    public String position;
    public String headline;
    public int image;
    public int imageHeader;
    public int min;
    public int max;
    public String unit;
    public int standard;
    public int numberOfValues;

    /**
     * No constructor in this class sets value, value2 or difference, so they start at 0.
     */
    public double value;
    public double value2;
    public double difference;

    /**
     * True for neck, forearm, calf, water and fat in the catalogue built by Get.
     */
    public boolean onlyProVersion;

    public String text_up;
    public String text_down;
    public int color;
    public int numberOfWheels;

    /**
     * Get gives every type 1 entry 0 here, and gives weight, muscle, water and fat 1, 2, 3 and 4.
     */
    public int tabPosition;

    public boolean isOpposite;

    /**
     * Only the two-argument constructor sets this; every other constructor leaves it null.
     */
    public BodyParts cloneObject;

    public BodyParts(){

    }

    /**
     * Keeps a reference to obj and overwrites that same object's position, so the caller's
     * instance changes too. This new instance's own fields all stay at their defaults.
     */
    public BodyParts(BodyParts obj, String position){
        this.cloneObject = obj;
        this.cloneObject.position = position;
    }

    /**
     * Used for the type 1 entries; color and imageHeader stay 0.
     */
    public BodyParts(boolean onlypro, int id, int type, int numberofwheels, int position_ondatagrid, String name, int sort, int marginTop, float width, String position, String headline, int image, int min, int max, String unit, int standard, String text_up, String text_down, int numberofvalues){
        this.onlyProVersion = onlypro;
        this.id = id;
        this.type = type;
        this.tabPosition = position_ondatagrid;
        this.numberOfWheels = numberofwheels;
        this.name = name;
        this.sort = sort;
        this.marginTop = marginTop;
        this.width = width;
        this.position = position;
        this.headline = headline;
        this.image = image;
        this.min = min;
        this.max = max;
        this.unit = unit;
        this.standard = standard;
        this.text_up = text_up;
        this.text_down = text_down;
        this.numberOfValues = numberofvalues;
    }

    /**
     * Used for the type 2 entries; marginTop and width stay 0 and position stays null, so these
     * entries never match the position filter in Get(Context, String).
     */
    public BodyParts(boolean onlypro, int id, int type, int numberofwheels, int position_ondatagrid, String name, int sort,  int color, String unit, String headline,  int image, int imageHeader, int min, int max, int standard, String text_up, String text_down, int numberofvalues){
        this.onlyProVersion = onlypro;
        this.id = id;
        this.type = type;
        this.tabPosition = position_ondatagrid;
        this.numberOfWheels = numberofwheels;
        this.name = name;
        this.sort = sort;
        this.headline = headline;
        this.color = color;
        this.image = image;
        this.imageHeader = imageHeader;
        this.min = min;
        this.max = max;
        this.unit = unit;
        this.standard = standard;
        this.text_up = text_up;
        this.text_down = text_down;
        this.numberOfValues = numberofvalues;
    }

    /**
     * Entry order matters to callers that take the first match: neck (id 9) is added first
     * although its sort is 9.
     */
    public static List<BodyParts> Get(Context context){
        List<BodyParts> bodyPartsArray = new ArrayList<>();

        String u = Functions.unitLength(context);

        // Unit setting 0 gets one set of ranges and every other setting gets a second set,
        // starting at 0. For example, neck is 10–80 with standard 30 here, but 0–32 with standard
        // 15 in the else branch.
        if(Functions.unitForLength(context) == 0){
            // Arguments in order: pro flag, id, type, wheels, tab position, name, sort, marginTop,
            // width, side, headline, image, min, max, unit, standard, two empty texts and
            // numberOfValues. numberOfValues is 2 for bicep, forearm, thigh and calf and 1 for the
            // others.
            bodyPartsArray.add(new BodyParts(true, 9, 1, 2, 0, context.getString(R.string.neck), 9, 2, 0.55f, "left", context.getString(R.string.neck_text), R.mipmap.ic_neck, 10,80, u, 30, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 1, 1, 2, 0, context.getString(R.string.shoulder), 1, 16, 0.55f, "left", context.getString(R.string.shoulder_text), R.mipmap.ic_shoulder, 20, 180,u, 110, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 2, 1, 2, 0, context.getString(R.string.breast), 2, 18, 0.55f, "right", context.getString(R.string.breast_text), R.mipmap.ic_breast, 20, 180,u, 90, "","",1));
            bodyPartsArray.add(new BodyParts(false, 3, 1, 2, 0, context.getString(R.string.bicep), 3, 27, 0.55f, "left", context.getString(R.string.bicept_text), R.mipmap.ic_bicep, 10, 60,u, 30, "","",2));
            bodyPartsArray.add(new BodyParts(true, 4, 1, 2, 0, context.getString(R.string.forearm), 4, 39, 0.55f, "left", context.getString(R.string.forearm_text), R.mipmap.ic_forearm, 10, 50,u, 20, "","",2));
            bodyPartsArray.add(new BodyParts(false, 5, 1, 2, 0, context.getString(R.string.waist), 5, 33, 0.55f, "right", context.getString(R.string.waist_text), R.mipmap.ic_waist, 50,200,u, 60, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 6, 1, 2, 0, context.getString(R.string.hip), 6, 46, 0.55f, "left", context.getString(R.string.hip_text), R.mipmap.ic_hip, 30, 200,u, 90, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 7, 1, 2, 0, context.getString(R.string.thigh), 7, 55, 0.55f, "left", context.getString(R.string.thigh_text), R.mipmap.ic_thigh, 20, 120,u, 50, "","",2));
            bodyPartsArray.add(new BodyParts(true, 8, 1, 2, 0, context.getString(R.string.calf), 8, 75, 0.55f, "left", context.getString(R.string.calf_text), R.mipmap.ic_calf, 10, 80,u, 30, "","",2));
        }
        else {
            bodyPartsArray.add(new BodyParts(true, 9, 1, 2, 0, context.getString(R.string.neck), 9, 2, 0.55f, "left", context.getString(R.string.neck_text), R.mipmap.ic_neck, 0,32, u, 15, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 1, 1, 2, 0, context.getString(R.string.shoulder), 1, 16, 0.55f, "left", context.getString(R.string.shoulder_text), R.mipmap.ic_shoulder, 0, 70,u, 60, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 2, 1, 2, 0, context.getString(R.string.breast), 2, 18, 0.55f, "right", context.getString(R.string.breast_text), R.mipmap.ic_breast, 0, 70,u, 50, "","",1));
            bodyPartsArray.add(new BodyParts(false, 3, 1, 2, 0, context.getString(R.string.bicep), 3, 27, 0.55f, "left", context.getString(R.string.bicept_text), R.mipmap.ic_bicep, 0, 22,u, 15, "","",2));
            bodyPartsArray.add(new BodyParts(true, 4, 1, 2, 0, context.getString(R.string.forearm), 4, 39, 0.55f, "left", context.getString(R.string.forearm_text), R.mipmap.ic_forearm, 0, 20,u, 8, "","",2));
            bodyPartsArray.add(new BodyParts(false, 5, 1, 2, 0, context.getString(R.string.waist), 5, 33, 0.55f, "right", context.getString(R.string.waist_text), R.mipmap.ic_waist, 0,75,u, 40, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 6, 1, 2, 0, context.getString(R.string.hip), 6, 46, 0.55f, "left", context.getString(R.string.hip_text), R.mipmap.ic_hip, 0, 35,u, 25, "","", 1));
            bodyPartsArray.add(new BodyParts(false, 7, 1, 2, 0, context.getString(R.string.thigh), 7, 55, 0.55f, "left", context.getString(R.string.thigh_text), R.mipmap.ic_thigh, 0, 35,u, 30, "","",2));
            bodyPartsArray.add(new BodyParts(true, 8, 1, 2, 0, context.getString(R.string.calf), 8, 75, 0.55f, "left", context.getString(R.string.calf_text), R.mipmap.ic_calf, 0, 30,u, 20, "","",2));
        }

        String u2 = Functions.unitWeight(context);
        int unitForWeight = Functions.unitForWeight(context);

        // Weight unit 0 gives range 5–300 with standard 70, unit 3 gives 1–50 with standard 10,
        // and any other setting gives 20–650 with standard 175.
        if(unitForWeight == 0)
            bodyPartsArray.add(new BodyParts(false, 10, 2, 2, 1, context.getString(R.string.weight), 1, R.color.color_weight, u2,context.getString(R.string.weight_text), R.mipmap.ic_weight,R.drawable.ic_weight,5,300, 70, "", "", 1));
        else if(unitForWeight == 3)
            bodyPartsArray.add(new BodyParts(false, 10, 2, 2, 1, context.getString(R.string.weight), 1, R.color.color_weight, u2,context.getString(R.string.weight_text), R.mipmap.ic_weight,R.drawable.ic_weight,1,50,10,"", "",1));
        else
            bodyPartsArray.add(new BodyParts(false, 10, 2, 2, 1, context.getString(R.string.weight), 1, R.color.color_weight, u2,context.getString(R.string.weight_text), R.mipmap.ic_weight,R.drawable.ic_weight,20,650, 175, "", "", 1));

        // Muscle, water and fat always use "%" with range 5–99, whatever units are set.
        bodyPartsArray.add(new BodyParts(false, 11, 2, 2, 2, context.getString(R.string.muscle), 2, R.color.color_muscle,"%", context.getString(R.string.muscle_text), R.mipmap.ic_muscle,R.drawable.ic_muscle,5,99, 35, "", "",1));
        bodyPartsArray.add(new BodyParts(true, 12, 2, 2, 3, context.getString(R.string.water), 3, R.color.color_water, "%", context.getString(R.string.water_text), R.mipmap.ic_water,R.drawable.water,5,99, 65, "", "",1));
        bodyPartsArray.add(new BodyParts(true, 13, 2, 2, 4, context.getString(R.string.fat), 4, R.color.color_fat,"%" ,context.getString(R.string.fat_text), R.mipmap.ic_fat,R.drawable.ic_fat,5,99, 20, "", "",1));

        return bodyPartsArray;
    }

    /**
     * Keeps only entries whose type equals BodyPartsType, in catalogue order. An unmatched type
     * gives an empty list, not null.
     */
    public static List<BodyParts> Get(Context context, int BodyPartsType){
        List<BodyParts> list = Get(context);

        List<BodyParts> returnList = new ArrayList<>();

        for(int i = 0; i < list.size(); i++){
            if(list.get(i).type == BodyPartsType)
                returnList.add(list.get(i));
        }

        return returnList;
    }

    /**
     * position must not be null, because equals is called on it. Type 2 entries have a null
     * position, so only type 1 entries can match here.
     */
    public static List<BodyParts> Get(Context context, String position){
        List<BodyParts> returnList = new ArrayList<>();

        List<BodyParts> list = Get(context);

        for(int i = 0; i < list.size(); i++){
            if(position.equals(list.get(i).position))
                returnList.add(list.get(i));
        }

        return returnList;
    }

    /**
     * Returns the first entry with that tab position, or null if none has it. All type 1 entries
     * share tab 0, so asking for 0 returns neck, the first entry added.
     */
    public static BodyParts GetItemViaTabPosition(Context context, int tabPosition){
        List<BodyParts> list = Get(context);

        for(int i = 0; i < list.size(); i++){
            if(list.get(i).tabPosition == tabPosition)
                return list.get(i);
        }

        return null;
    }

    /**
     * Same filter as Get(Context, int), but the result is shifted by one. Index 0 is always null
     * and real entries start at index 1, so a list with no matches still has size 1.
     */
    public static List<BodyParts> GetWithAddDefaults(Context context, int BodyPartsType){
        List<BodyParts> list = Get(context);

        List<BodyParts> returnList = new ArrayList<>();

        // leading placeholder entry for the default selection
        returnList.add(null);

        for(int i = 0; i < list.size(); i++){
            if(list.get(i).type == BodyPartsType)
                returnList.add(list.get(i));
        }

        return returnList;
    }
}
