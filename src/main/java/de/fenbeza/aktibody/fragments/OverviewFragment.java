/*
 * Builds the body overview screen. A figure image is overlaid with one label row per measured body
 * part. Each row shows the latest value, the change since the first record and that change as a
 * percent, with a connector drawn by DrawView. Below it sits a list of secondary measurements and
 * an optional banner ad. onCreateView stores the context, inflater and root view. It then calls
 * init, which defers drawBody until the container has been measured, followed by initSubData and
 * initAds. onResume and reload rerun init and initSubData against the stored root view, so
 * onCreateView must have run first.
 */
package de.fenbeza.aktibody.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.activities.MainActivity;
import de.fenbeza.aktibody.classes.BodyParts;
import de.fenbeza.aktibody.classes.BodyPartsValues;
import de.fenbeza.aktibody.classes.Line;
import de.fenbeza.aktibody.util.CustomTextView;
import de.fenbeza.aktibody.util.DrawView;
import de.fenbeza.aktibody.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Every builder method below reads mContext, mInflater or view, all of which are assigned in
 * onCreateView.
 */
public class OverviewFragment extends Fragment {


    //region Attr
    List<BodyPartsValues> bodyPartsValueArrayList;
    List<BodyPartsValues> bodyPartsValueArrayListMin;
    /**
     * The inflater from onCreateView, which drawBody reuses to inflate one row per body part.
     */
    LayoutInflater mInflater;
    Context mContext;
    /**
     * The root view inflated in onCreateView; drawBody looks up its item container here, and
     * onResume and reload pass it back to the builders.
     */
    View view;
    //endregion

    //region DPI to PX
    public static int pxToDp(int px) {
        // Divides by the system display density and truncates toward zero, so with density 3.0,
        // 100 px gives 33 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // Multiplies by the system display density and truncates, so with density 2.625, 10 dp
        // gives 26 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    //endregion

    //region Draw Bodyparts
    public void drawBody(List<BodyParts> bodyPartsArrayList, int height, int width, int deviceWidth, int deviceHeight, int ppi) {
        // Clearing first means each call replaces the previous rows instead of stacking new ones
        // on top.
        RelativeLayout mainForItems = view.findViewById(R.id.linearLayoutLeft);
        mainForItems.removeAllViews();

        // First pass: build an expanded list in which every two-value part appears twice, once per
        // side, before any views are created.
        List<BodyParts> newDrawBodyParts = new ArrayList<>();

        for (int i = 0; i < bodyPartsArrayList.size(); i++) {
            BodyParts bp = bodyPartsArrayList.get(i);
            String baseName = bp.name;
            String text1 = bp.name;

            // Any part with more than one value counts as paired; a position of exactly "right"
            // gets the right-side suffix and any other position gets the left one.
            Boolean addOpp = false;
            if (bp.numberOfValues > 1) {
                addOpp = true;
                if (bp.position.equals("right"))
                    text1 += ": Rechts";
                else
                    text1 += ": Links";
            }

            // The rename changes the entry in the caller's list too.
            bp.name = text1;

            newDrawBodyParts.add(bp);

            // Body parts with two values get a mirrored entry for the other side
            if (addOpp) {
                BodyParts oppbp = new BodyParts();
                // The copy takes the other side; every position other than "right" becomes "right"
                // here.
                oppbp.position = bp.position.equals("right") ? "left" : "right";
                oppbp.isOpposite = true;
                oppbp.numberOfValues = bp.numberOfValues;
                oppbp.numberOfWheels = bp.numberOfWheels;
                oppbp.marginTop = bp.marginTop;
                oppbp.text_down = bp.text_down;
                oppbp.headline = bp.headline;
                oppbp.text_up = bp.text_up;
                oppbp.unit = bp.unit;
                oppbp.id = bp.id;
                oppbp.width = bp.width;
                oppbp.standard = bp.standard;
                oppbp.tabPosition = bp.tabPosition;
                oppbp.type = bp.type;
                oppbp.imageHeader = bp.imageHeader;
                oppbp.image = bp.image;
                oppbp.color = bp.color;
                oppbp.difference = bp.difference;
                oppbp.sort = bp.sort;
                // The copy is named from the unsuffixed base name, because bp.name already carries
                // the original side's suffix.
                oppbp.name = baseName + (bp.position.equals("right") ? ": Links" : ": Rechts");
                oppbp.max = bp.max;
                oppbp.min = bp.min;
                oppbp.value2 = bp.value2;
                // The copy starts with the original's second value as its own value; the second
                // pass may overwrite it with the stored last value.
                oppbp.value = bp.value2;


                newDrawBodyParts.add(oppbp);
            }
        }


        // Second pass: load stored values, inflate a row per entry and position it, animate it and
        // attach its connector.
        for (int i = 0; i < newDrawBodyParts.size(); i++) {
            final BodyParts bp = newDrawBodyParts.get(i);

            // Only the original entry of a paired part reads the second value series; mirrored
            // copies and single-value parts both fall through to the first series.
            if (bp.numberOfValues > 1 && !bp.isOpposite) {
                BodyPartsValues lastValue = BodyPartsValues.LastValue2(mContext, bp.id);
                BodyPartsValues firstValue = BodyPartsValues.FirstValue2(mContext, bp.id);

                // With no stored record, value and difference keep whatever the entry already
                // held.
                if (lastValue != null) {
                    newDrawBodyParts.get(i).value = lastValue.value2;

                    if (firstValue != null) {
                        // The difference is rounded to one decimal with the default locale, and a
                        // comma decimal separator is swapped for a dot so parseDouble accepts it;
                        // 72.46 minus 70.0 gives "2,5", then "2.5", then 2.5.
                        newDrawBodyParts.get(i).difference = Double.parseDouble(String.format("%.1f", (lastValue.value2 - firstValue.value2)).replace(",", "."));
                    }
                }
            } else {
                BodyPartsValues lastValue = BodyPartsValues.LastValue(mContext, bp.id);
                BodyPartsValues firstValue = BodyPartsValues.FirstValue(mContext, bp.id);

                if (lastValue != null) {
                    newDrawBodyParts.get(i).value = lastValue.value;

                    if (firstValue != null) {
                        newDrawBodyParts.get(i).difference = Double.parseDouble(String.format("%.1f", (lastValue.value - firstValue.value)).replace(",", "."));
                    }
                }
            }


            View inflatedLayout = null;
            RelativeLayout mainLayout = null;
            LinearLayout mainForLine = null;
            CustomTextView name = null;
            CustomTextView start = null;
            CustomTextView unit = null, unit2 = null, unit3 = null;
            CustomTextView end = null;
            CustomTextView percentage = null;

            // Any position other than exactly "left" uses the right-hand layout.
            if (newDrawBodyParts.get(i).position.equals("left")) {
                inflatedLayout = mInflater.inflate(R.layout.body_item_left_2, null, false);
            } else {
                inflatedLayout = mInflater.inflate(R.layout.body_item_right_2, null, false);
            }

            mainLayout = inflatedLayout.findViewById(R.id.main);
            mainForLine = inflatedLayout.findViewById(R.id.mainForLine);
            name = inflatedLayout.findViewById(R.id.name);
            start = inflatedLayout.findViewById(R.id.start);
            unit = inflatedLayout.findViewById(R.id.unit);
            unit2 = inflatedLayout.findViewById(R.id.unit2);
            unit3 = inflatedLayout.findViewById(R.id.unit3);
            end = inflatedLayout.findViewById(R.id.end);
            percentage = inflatedLayout.findViewById(R.id.percentage);
            LinearLayout llTendenc = inflatedLayout.findViewById(R.id.widthTendez);


            // Both width adjustments happen only when the layout has the tendency block, and the
            // start field's width is set inside this check.
            if (llTendenc != null) {
                // Widths are scaled relative to a 1080px wide reference screen
                // Scale factor against a 1080px reference width. Example: a 720px device gives
                // 0.667, so the left block is 66px, the right block 120px, and the start field
                // 93px.
                double widthQ = deviceWidth / 1080.0;

                int leftWidth = 100;
                int rightWidth = 180;
                int width2 = (newDrawBodyParts.get(i).position.equals("left")) ? leftWidth : rightWidth;

                double widthWithQ = width2 * widthQ;

                llTendenc.setLayoutParams(new LinearLayout.LayoutParams((int) widthWithQ, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The start field gets a fixed 140 px reference width on both sides, scaled by the
                // same factor.
                width2 = 140;

                start.setLayoutParams(new LinearLayout.LayoutParams((int) (width2 * widthQ), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (unit != null) {
                unit.setText(bp.unit);
            }

            String strDiff = "";
            String strNumber = "";
            String strPercentage = "";


            // A zero difference shows nothing; a positive one gets an explicit "+" prefix, and a
            // negative one is formatted without an added sign.
            strDiff = bp.difference == 0 ? "" : bp.difference < 0 ? Functions.ConvertNumberToString(-1, bp.difference) : "+" + Functions.ConvertNumberToString(-1, bp.difference);
            // A zero value also shows as empty text rather than "0".
            strNumber = bp.value == 0 ? "" : Functions.ConvertNumberToStringOnePlace(bp.value);

            // The percent is computed only when a difference was formatted, that is when the
            // difference is non-zero.
            if (strDiff != "") {
                // Math.ceil rounds toward positive infinity: value 80 with difference 2.5 gives
                // 3.125 and shows "+4", while difference -2.5 gives -3.125 and shows "-3".
                int perc = (int) Math.ceil((100.0 / bp.value) * bp.difference);
                if (perc > 0)
                    strPercentage = "+" + perc;
                else
                    strPercentage = String.valueOf(perc);
            }

            if (name != null) {
                name.setText(bp.name);
            }

            // Entries without a positive value skip the rest of the loop, including addView at the
            // end, so their row is never shown.
            if (bp.value <= 0)
                continue;

            // start, end, percentage, unit2 and unit3 are used without null checks, so both row
            // layouts must contain them.
            start.setText(strNumber);
            end.setText(strDiff);
            percentage.setText(strPercentage);

            // Falling values are tinted with one colour and rising values with another; a zero
            // difference leaves the layout defaults and leaves unit2 and unit3 without text.
            if (bp.difference < 0) {
                end.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));

                unit2.setText(bp.unit);
                unit2.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
                unit3.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
                unit3.setText("%");
                percentage.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
            } else if (bp.difference > 0) {
                end.setTextColor(ContextCompat.getColor(mContext, R.color.color_purpil));
                unit2.setText(bp.unit);
                unit3.setText("%");
                unit2.setTextColor(ContextCompat.getColor(mContext, R.color.color_purpil));
                unit3.setTextColor(ContextCompat.getColor(mContext, R.color.color_purpil));
                percentage.setTextColor(ContextCompat.getColor(mContext, R.color.color_purpil));
            }

            // marginTop is a percentage of the measured container height: height 1200 with
            // marginTop 25 places the row 300 px from the top.
            double y = height / 100.0 * bp.marginTop;


            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            rParams.setMargins(0, (int) y, 0, 0);
            mainLayout.setLayoutParams(rParams);


            // Passing false lets each child animation keep its own interpolator, while the set's
            // duration is pushed down to both children.
            AnimationSet set = new AnimationSet(false);

            // Duration grows with the index in the expanded list, skipped entries included: index
            // 0 animates in 50 ms and index 3 in 350 ms, so rows appear in a staggered cascade.
            int duration = ((i + 1) * 100) - 50;
            set.setDuration(duration);
            Animation animIn = new AlphaAnimation(0.0f, 1.0f);
            set.addAnimation(animIn);

            // Rows slide 100 px in from their own side, with left rows starting left of their
            // final spot, while fading in from transparent.
            int pos1 = newDrawBodyParts.get(i).position.equals("left") ? -100 : 100;

            Animation in = new TranslateAnimation(pos1, 0, 0, 0);

            set.addAnimation(in);

            inflatedLayout.setAnimation(set);


            // Each listener captures this loop's entry, so a mirrored copy opens the details for
            // its own side and name.
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.detailsPopup(bp, 30, null, false);
                }
            });

            end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.detailsPopup(bp, 30, null, false);
                }
            });

            percentage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.detailsPopup(bp, 30, null, false);
                }
            });

            if (mainForLine != null) {
                // Connector segments are hard-coded per body part id. For ids 3, 4, 7 and 8 the
                // mirrored copy gets its own pair of segments; ids 1, 2, 5, 6 and 9 draw the same
                // shape for both entries, and any other id gets no connector.
                if (bp.id == 9) {
                    DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                    drawV.AddLine(new Line(320, 50, 350, 50));
                    drawV.AddLine(new Line(350, 50, 380, 120));
                    drawV.AddLine(new Line(380, 120, 500, 120));
                    drawV.AddLine(new Line(500, 120, 565, 120, true));

                    mainForLine.addView(drawV);
                } else if (bp.id == 1) {
                    DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                    drawV.AddLine(new Line(320, 50, 400, 50));
                    drawV.AddLine(new Line(400, 50, 660, 50, true, -20));

                    mainForLine.addView(drawV);
                } else if (bp.id == 2) {
                    DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                    drawV.AddLine(new Line(440, 100, 620, 100, true, -15));
                    drawV.AddLine(new Line(620, 100, 700, 50));
                    drawV.AddLine(new Line(700, 50, 720, 50));

                    mainForLine.addView(drawV);
                } else if (bp.id == 3) {
                    if (!bp.isOpposite) {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(320, 50, 400, 50));
                        drawV.AddLine(new Line(400, 50, 440, 50, true, 5));

                        mainForLine.addView(drawV);
                    } else {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(625, 50, 665, 50, true, 5));
                        drawV.AddLine(new Line(665, 50, 720, 50));

                        mainForLine.addView(drawV);
                    }

                } else if (bp.id == 4) {
                    if (!bp.isOpposite) {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(320, 50, 350, 50));
                        drawV.AddLine(new Line(350, 50, 410, 50, true, 5));

                        mainForLine.addView(drawV);
                    } else {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(655, 50, 695, 50, true, 5));
                        drawV.AddLine(new Line(695, 50, 720, 50));

                        mainForLine.addView(drawV);
                    }

                } else if (bp.id == 7) {
                    if (!bp.isOpposite) {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(320, 50, 450, 50));
                        drawV.AddLine(new Line(450, 50, 520, 50, true));

                        mainForLine.addView(drawV);
                    } else {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(542, 50, 620, 50, true));
                        drawV.AddLine(new Line(620, 50, 720, 50));

                        mainForLine.addView(drawV);
                    }
                } else if (bp.id == 8) {
                    if (!bp.isOpposite) {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(320, 50, 460, 50));
                        drawV.AddLine(new Line(460, 50, 500, 50, true));

                        mainForLine.addView(drawV);
                    } else {
                        DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                        drawV.AddLine(new Line(562, 50, 610, 50, true));
                        drawV.AddLine(new Line(610, 50, 720, 50));

                        mainForLine.addView(drawV);
                    }

                } else if (bp.id == 5) {
                    DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                    drawV.AddLine(new Line(455, 50, 610, 50, true, -10));
                    drawV.AddLine(new Line(610, 50, 720, 50));

                    mainForLine.addView(drawV);

                } else if (bp.id == 6) {
                    DrawView drawV = new DrawView(mContext, bp.position, width, deviceWidth, deviceHeight, ppi);
                    drawV.AddLine(new Line(320, 50, 435, 50));
                    drawV.AddLine(new Line(435, 50, 625, 50, true));

                    mainForLine.addView(drawV);
                }
            }

            // Rows are added in expanded-list order; their vertical placement comes from the
            // margin set above, not from the insertion order.
            mainForItems.addView(inflatedLayout);
        }
    }
    //endregion

    //region init
    public void init(View v) {
        // Picasso loads the figure image from a drawable resource into the image view.
        ImageView imageViewPerson = v.findViewById(R.id.imageViewPerson);
        Picasso.with(mContext).load(R.drawable.aktibody_person_new).into(imageViewPerson);

        // The first group of body parts feeds the figure; initSubData requests group 2.
        final List<BodyParts> bodyPartsArrayList = BodyParts.Get(mContext, 1);
        // getActivity is used directly, so init must run only while the fragment is attached.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();

        final Point point = new Point();
        // Display size is in pixels; drawBody uses its width for the 1080 px reference scale.
        display.getSize(point);

        final int deviceWidth = point.x;
        final int deviceHeight = point.y;
        final int ppi = this.getResources().getDisplayMetrics().densityDpi;

        final RelativeLayout forHeight = v.findViewById(R.id.forHeight);
        ViewTreeObserver vto = forHeight.getViewTreeObserver();
        // Draw the body parts once the layout height is known
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // The listener removes itself before drawing, so each init call draws exactly
                // once, with the first measured size.
                forHeight.getViewTreeObserver().removeOnPreDrawListener(this);

                int finalHeight = forHeight.getHeight();
                int width = forHeight.getWidth();

                // The container's height and width are known only once layout has run, which is
                // why drawing waits for the pre-draw callback.
                drawBody(bodyPartsArrayList, finalHeight, width, deviceWidth, deviceHeight, ppi);

                // Returning true lets the current frame go ahead with drawing.
                return true;
            }
        });
    }
    //endregion

    //region init Ads
    public void initAds(View v) {
        // A banner is added only when ads have not been removed and the stored counter, read
        // before this call increments it, has reached the threshold.
        if (!Functions.getRemovedAds(mContext) && Functions.getCounterForAdsBanner(mContext) >= Functions.maxToShowAdBanner) {
            LinearLayout linearLayout = v.findViewById(R.id.linearLayoutAdView);
            AdView mAdView = new AdView(mContext);
            mAdView.setAdSize(AdSize.BANNER);
            // The banner must receive its size and ad unit before loadAd is called.
            mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            linearLayout.addView(mAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // The counter is incremented on every call, whether or not a banner was shown. With a
        // stored count of 2 and a threshold of 3, there is no banner and the count becomes 3; the
        // next view creation then shows one.
        int counterForAdsBanner = Functions.getCounterForAdsBanner(mContext);
        Functions.setCounterForAdsBanner(mContext, counterForAdsBanner + 1);


    }
    //endregion

    //region init Subdata
    public void initSubData(View view) {
        // This weight unit setting is passed to the formatter only for the part with id 10; every
        // other part passes -1.
        int unitHW = Functions.unitForWeight(mContext);


        LinearLayout linearLayout = view.findViewById(R.id.linearLayoutSubData);

        // Clearing first means repeated calls from onResume and reload replace the rows instead of
        // duplicating them.
        linearLayout.removeAllViews();

        List<BodyParts> bodyPartsArrayList = BodyParts.Get(mContext, 2);



        for (int i = 0; i < bodyPartsArrayList.size(); i++) {
            final BodyParts tb = bodyPartsArrayList.get(i);
            // Latest and earliest stored records for this part; either may be null, and then the
            // part's own value and difference stay as they were.
            BodyPartsValues current = BodyPartsValues.Last(mContext, tb.id);
            BodyPartsValues first = BodyPartsValues.First(mContext, tb.id);

            View inflatedLayout = null;

            String strNumber = "";
            String strDiff = "";
            String strDiffSign = "";

            if (current != null) {
                tb.value = current.value;

                if (first != null) {
                    // Unlike drawBody, the difference here is stored as a magnitude and its sign
                    // is kept in strDiffSign. A first value of 80 and a current value of 78.5 give
                    // a difference of 1.5 and the sign "-". Equal values leave both unchanged.
                    if (first.value < current.value) {
                        tb.difference = current.value - first.value;
                        strDiffSign = "+";
                    } else if (current.value < first.value) {
                        tb.difference = first.value - current.value;
                        strDiffSign = "-";
                    }

                }
            }

            inflatedLayout = LayoutInflater.from(mContext).inflate(R.layout.subdata_item, null, false);

            CustomTextView tendenz = inflatedLayout.findViewById(R.id.tendenz);
            CustomTextView value = inflatedLayout.findViewById(R.id.value);


            // The formatter also receives the target text view and the sign string, and part 10
            // uses the weight unit code instead of -1.
            strDiff = tb.difference == 0 ? "" : tb.difference < 0 ? Functions.ConvertNumberToString(tb.id == 10 ? unitHW : -1, tb.difference, tendenz, strDiffSign) : strDiffSign + Functions.ConvertNumberToString(tb.id == 10 ? unitHW : -1, tb.difference, tendenz, strDiffSign);
            strNumber = tb.value == 0 ? "" : Functions.ConvertNumberToString(tb.id == 10 ? unitHW : -1, tb.value, value, "");

            ImageView image = inflatedLayout.findViewById(R.id.icon);
            Picasso.with(mContext).load(tb.image).into(image);


            value.setTextColor(ContextCompat.getColor(mContext, tb.color));
            // For id 10, this method does not set the value or tendency text itself and hides both
            // unit labels.
            if (!strNumber.equals("") && tb.id != 10)
                value.setText(strNumber);


            CustomTextView text = inflatedLayout.findViewById(R.id.type);
            text.setTextColor(ContextCompat.getColor(mContext, tb.color));
            text.setText(tb.headline);


            CustomTextView text1 = inflatedLayout.findViewById(R.id.labelUnitKG);
            text1.setVisibility(tb.id == 10 ? View.GONE : View.VISIBLE);


            CustomTextView text3 = inflatedLayout.findViewById(R.id.labelUnitKG2);
            text3.setVisibility(tb.id == 10 ? View.GONE : View.VISIBLE);


            text1.setTextColor(ContextCompat.getColor(mContext, tb.color));
            // The unit label gets text only when there is a value to show.
            if (!strNumber.equals(""))
                text1.setText(tb.unit);


            tendenz.setTextColor(ContextCompat.getColor(mContext, tb.color));
            // The second unit label is coloured only when a difference exists; for id 10 it stays
            // hidden.
            if (!strDiff.equals("")) {
                if (tb.id != 10) {
                    tendenz.setText(strDiff);
                    text3.setText(tb.unit);
                }
                text3.setTextColor(ContextCompat.getColor(mContext, tb.color));
            }


            // The whole row opens the details popup for this part, which the final local captures.
            inflatedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.detailsPopup(tb, 30, null, false);
                }
            });


            linearLayout.addView(inflatedLayout);
        }

    }
    //endregion

    //region Overwrite Methods
    public static OverviewFragment newInstance(String type) {
        OverviewFragment fragment = new OverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("adType", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Context and inflater must be stored before init, initSubData and initAds run, because
        // all three read them.
        mContext = getContext();
        mInflater = inflater;

        // Keeping the root in a field lets onResume and reload rebuild without inflating again.
        view = inflater.inflate(R.layout.fragment_overview, container, false);
        init(view);
        initSubData(view);
        // initAds runs only here, so the banner counter advances once per view creation and not on
        // each resume.
        initAds(view);

        return view;
    }

    @Override
    public void onResume() {
        // On first display this follows onCreateView, so both builders run twice; each clears its
        // container first, so the later build replaces the earlier one.
        super.onResume();
        init(view);
        initSubData(view);
    }
    //endregion

    public void reload() {
        // Rebuilds both the figure rows and the secondary list from stored data; it relies on view
        // already being set by onCreateView.
        init(view);
        initSubData(view);
    }
}
