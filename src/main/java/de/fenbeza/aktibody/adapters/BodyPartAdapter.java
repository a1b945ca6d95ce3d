/*
 * Builds the rows of a list of body measurements, showing for each entry its date, weekday and
 * time, its value and the change against the entry one position further down the list. The
 * constructor fixes the unit text, which of the two stored values to show and the weight unit
 * code, and getView reads those fields for every row. The change is rounded to two decimals and
 * colored dark green for a rise, water color for a fall and gray for no change. For entries with
 * bodyPartID 10 the adapter hides both unit labels and sets no value or change text itself, though
 * the views are still passed to Functions.ConvertNumberToString.
 */
package de.fenbeza.aktibody.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.classes.BodyPartsValues;
import de.fenbeza.aktibody.util.CustomTextView;
import de.fenbeza.aktibody.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BodyPartAdapter extends ArrayAdapter<BodyPartsValues> {
    float fontSize = 4;
    Context mContext;
    boolean isOpposite = false;
    /**
     * When this is above 1 and isOpposite is false, getView compares and shows value2; any other
     * combination uses value.
     */
    int numberOfValues = 1;
    /**
     * Unit code from Functions.unitForWeight, passed to the number conversion only for bodyPartID
     * 10; every other entry passes -1.
     */
    int weightUnit = 0;
    String unit;
    /**
     * Suffix written after the time of day, loaded from the oClock string resource.
     */
    String oClock = "";
    String note;
    String textMuscle;
    String textFat;
    String textWater;
    String textBelly;
    String textHip;
    String textChest;
    String textWaist;

    public BodyPartAdapter(Context context, List<BodyPartsValues> items, String unit, boolean isOpposite, int numberOfValues) {
        super(context, 0, items);
        this.mContext = context;
        this.isOpposite = isOpposite;
        // 10 dp converted to pixels for the current display density.
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F,
                mContext.getResources().getDisplayMetrics());
        this.unit = unit;
        this.numberOfValues = numberOfValues;
        weightUnit = Functions.unitForWeight(context);
        oClock = context.getString(R.string.oClock);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        BodyPartsValues item = this.getItem(position);
        // The entry one position further down is the baseline; for the last row getItem goes out
        // of range, the exception is swallowed and previous stays null, so that row shows no
        // change.
        BodyPartsValues previous = null;
        try {
            previous = this.getItem(position + 1);
        } catch (Exception e) {

        }

        String unitText = unit;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.protocol_item, parent, false);
        }


        CustomTextView labelUnit = convertView.findViewById(R.id.labelUnitKG);
        CustomTextView labelUnit2 = convertView.findViewById(R.id.labelUnitKG2);
        // Visibility is set back to VISIBLE first because a recycled row may have been hidden by
        // an earlier bodyPartID 10 entry.
        labelUnit2.setVisibility(View.VISIBLE);
        if(item.bodyPartID == 10){
            labelUnit2.setVisibility(View.GONE);
        }
        TextView dateText = convertView.findViewById(R.id.date);
        TextView timeText = convertView.findViewById(R.id.time);
        TextView dayText = convertView.findViewById(R.id.day);
        CustomTextView kgText = convertView.findViewById(R.id.kg);
        CustomTextView tendenzText = convertView.findViewById(R.id.tendenz);

        labelUnit.setVisibility(View.VISIBLE);
        if(item.bodyPartID == 10){
            labelUnit.setVisibility(View.GONE);
        }
        labelUnit.setText(unitText);

        Calendar selected = Calendar.getInstance();
        selected.setTime(item.created);

        // The date uses the system medium date format, while weekday and time use the
        // configuration locale with a full day name and a 24-hour clock, so a row reads for
        // example 'Monday, 14:05 ' followed by the oClock text.
        final java.text.DateFormat df = DateFormat.getMediumDateFormat(getContext());
        String currentDateTime = df.format(item.created);

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", getContext().getResources().getConfiguration().locale);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", getContext().getResources().getConfiguration().locale);
        String dayFormatted = dayFormat.format(selected.getTime());
        String timeFormatted = timeFormat.format(selected.getTime());

        String tendenz = "";

        // Populate the data into the template view using the data object

        tendenzText.setText("");
        // Both branches run the same comparison; this condition only decides whether value2 or
        // value is read.
        if (numberOfValues > 1 && !isOpposite) {
            if (previous == null) {
                tendenz = "";
            } else if (previous.value2 < item.value2) {
                // The difference is rounded to two decimals: item 72.345 and previous 71.0 give
                // 1.345, times 100 is 134.5, Math.round makes 135 and the division gives 1.35.
                double temp = Math.round((item.value2 - previous.value2) * 100.0);
                temp = temp / 100.0;

                tendenz = "+" + Functions.ConvertNumberToString(item.bodyPartID == 10 ? weightUnit : -1, temp, tendenzText, "+");
                // For bodyPartID 10 no text is set here; only the colors below are applied.
                if(item.bodyPartID != 10) {
                    tendenzText.setText(tendenz);
                }
                tendenzText.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
                labelUnit2.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
            } else if (previous.value2 > item.value2) {
                double temp = Math.round((previous.value2 - item.value2) * 100.0);
                temp = temp / 100.0;

                tendenz = "-" + Functions.ConvertNumberToString(item.bodyPartID == 10 ? weightUnit : -1, temp, tendenzText, "-");
                if(item.bodyPartID != 10) {
                    tendenzText.setText(tendenz);
                }
                tendenzText.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
                labelUnit2.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));

            } else if (previous.value2.equals(item.value2)) {
                // Equality is tested with equals on the boxed values, so two equal numbers match
                // even when they are different objects.
                tendenz = "+-0";
                if(item.bodyPartID != 10) {
                    tendenzText.setText(tendenz);
                }
                tendenzText.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                labelUnit2.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            }

            // The row's own value uses the same unit rule as the change: weightUnit for bodyPartID
            // 10, -1 otherwise.
            String valueText = Functions.ConvertNumberToString(item.bodyPartID == 10 ? weightUnit : -1, item.value2.doubleValue(), kgText, "");
            if(item.bodyPartID != 10) {
                kgText.setText(valueText);
            }

        } else {
            // Same rise, fall and equal handling as above, on the primary value.
            if (previous == null) {
                tendenz = "";
            } else if (previous.value < item.value) {
                double temp = Math.round((item.value - previous.value) * 100.0);
                temp = temp / 100.0;

                tendenz = "+" + Functions.ConvertNumberToString(item.bodyPartID == 10 ? weightUnit : -1, temp, tendenzText, "+");
                if(item.bodyPartID != 10) {
                    tendenzText.setText(tendenz);
                }
                tendenzText.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
                labelUnit2.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
            } else if (previous.value > item.value) {
                double temp = Math.round((previous.value - item.value) * 100.0);
                temp = temp / 100.0;

                tendenz = "-" + Functions.ConvertNumberToString(item.bodyPartID == 10 ? weightUnit : -1, temp, tendenzText, "-");
                if(item.bodyPartID != 10) {
                    tendenzText.setText(tendenz);
                }
                tendenzText.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
                labelUnit2.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));

            } else if (previous.value.equals(item.value)) {
                tendenz = "+-0";
                tendenzText.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                if(item.bodyPartID != 10) {
                    tendenzText.setText(tendenz);
                }
                labelUnit2.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            }

            String valueText = Functions.ConvertNumberToString(item.bodyPartID == 10 ? weightUnit : -1, item.value.doubleValue(), kgText, "");
            if(item.bodyPartID != 10) {
                kgText.setText(valueText);
            }
        }
        dateText.setText(currentDateTime);
        // The weekday and time share one view, separated by a comma and followed by the oClock
        // suffix.
        dayText.setText(dayFormatted + ", " + timeFormatted + " " + oClock);

        // The second unit label gets the unit text only when there is a change to show, including
        // "+-0", and is cleared otherwise.
        if (!tendenz.equals("")) {
            labelUnit2.setText(unitText);
        } else {
            labelUnit2.setText("");
        }
        return convertView;
    }

    /**
     * Holder pairing a name with a background given both as a string and as a resource id.
     */
    class item {
        String name;
        String background;
        int backgroundResource;

        item(String name, String background, int backgroundResource) {
            this.name = name;
            this.background = background;
            this.backgroundResource = backgroundResource;
        }

    }

}
