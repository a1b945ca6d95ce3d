/*
 * Shows the history of one body part's stored values, passed in as a serialized BodyParts
 * argument. init reads the first and last stored values and then does one of two things. With both
 * values it fills a summary of the change between them, a chart and a paged list. Otherwise it
 * shows an empty state with an add button. The view is inflated once in onCreateView, which also
 * updates the ad counter, and init runs later, each time setUserVisibleHint reports the page
 * visible or reload is called. The paging fields take, skip and load are shared by those callers
 * and by the scroll listener, which appends further pages to the current adapter.
 */
package de.fenbeza.aktibody.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.db.chart.view.LineChartView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.activities.MainActivity;
import de.fenbeza.aktibody.adapters.BodyPartAdapter;
import de.fenbeza.aktibody.classes.BodyParts;
import de.fenbeza.aktibody.classes.BodyPartsValues;
import de.fenbeza.aktibody.classes.Charting;
import de.fenbeza.aktibody.util.CustomButtonView;
import de.fenbeza.aktibody.util.CustomTextView;
import de.fenbeza.aktibody.util.Functions;
import de.fenbeza.aktibody.util.NonScrollableListView;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SubFragment extends Fragment {

    BodyParts mSubData;
    LayoutInflater mInflater;
    View view;
    Context mContext;

    /**
     * Whether another page may be requested; it is cleared when a page comes back empty and set
     * again by onResume and setUserVisibleHint.
     */
    boolean load = true;

    /**
     * Fragments must be built here, because onCreate reads the BodyParts back from the "data"
     * argument and would fail without it.
     */
    public static SubFragment newInstance(BodyParts data) {
        SubFragment subfragment = new SubFragment();

        Bundle args = new Bundle();
        args.putSerializable("data", data);

        subfragment.setArguments(args);

        return subfragment;
    }

    /**
     * Page size, used by the first query in init and by each page loaded on scroll.
     */
    int take = 20;

    /**
     * Offset of the last requested page; each page raises it by take before querying, so the first
     * extra page starts at 20.
     */
    int skip = 0;

    ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Rebuilds all content from the database on each call, and the new adapter holds only the
     * first take rows, which is why callers reset skip beforehand.
     */
    public void init(View view, boolean refresh) {

        BodyPartsValues first = BodyPartsValues.First(getActivity().getApplicationContext(), mSubData.id);
        BodyPartsValues last = BodyPartsValues.Last(getActivity().getApplicationContext(), mSubData.id);

        final LinearLayout linearLayoutNothingToShow = view.findViewById(R.id.linearLayoutNothingToShow);

        LinearLayout loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

        final ScrollView scrollView = view.findViewById(R.id.scrollView);

        // Both ends are needed for the change, the day span and the colours below; if either is
        // missing, the empty state with an add button is shown instead.
        if (first != null && last != null) {
            scrollView.setVisibility(View.VISIBLE);

            linearLayoutNothingToShow.setVisibility(View.GONE);

            CustomTextView headline = view.findViewById(R.id.headline);
            headline.setText(mSubData.headline);

            // Body part id 10 is formatted with the weight unit and fills its text views itself
            CustomTextView subheadline = view.findViewById(R.id.subheadline);
            String subheadlineString = Functions.ConvertNumberToString((mSubData.id == 10 ? Functions.unitForWeight(mContext) : -1), last.value, subheadline, "");

            if (mSubData.id != 10)
                subheadline.setText(subheadlineString);

            CustomTextView labelUnitKG = view.findViewById(R.id.labelUnitKG);
            labelUnitKG.setVisibility(mSubData.id == 10 ? View.GONE : View.VISIBLE);
            labelUnitKG.setText(mSubData.unit);

            final ImageView share = view.findViewById(R.id.share);
            share.setVisibility(View.GONE);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout root = view.findViewById(R.id.forSharing);
                    // The icon is hidden while the forSharing layout is drawn to a bitmap, so it
                    // does not appear in the shared PNG, and is shown again afterwards.
                    share.setVisibility(View.GONE);
                    Uri uri = MainActivity.getInstance().saveImage(
                            MainActivity.getBitmapFromView(root)
                    );

                    share.setVisibility(View.VISIBLE);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, SubFragment.this.getString(R.string.share_text));
                    // The read grant lets the receiving app open the saved image uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("image/png");
                    startActivity(intent);


                }
            });

            // Sign of the change: first 80 and last 78 give -2, so prefix is "-" and info shows -
            // followed by the formatted 2 and the unit; equal values leave the prefix empty.
            String prefix = "";
            if (last.value - first.value > 0) {
                prefix = "+";
            } else if (last.value - first.value < 0) {
                prefix = "-";
            }

            CustomTextView info = view.findViewById(R.id.info);

            // Both branches format the positive size of the change and rely on prefix for the
            // direction.
            if (last.value - first.value != 0) {
                if (first.value < last.value) {
                    info.setText(prefix + Functions.ConvertNumberToString((10 == mSubData.id ? Functions.unitForWeight(mContext) : -1), (last.value - first.value)) + (10 == mSubData.id ? "" : mSubData.unit));
                } else if (last.value < first.value) {
                    info.setText(prefix + Functions.ConvertNumberToString((10 == mSubData.id ? Functions.unitForWeight(mContext) : -1), (first.value - last.value)) + (10 == mSubData.id ? "" : mSubData.unit));
                }
            } else {
                info.setText("");
            }

            if (first != null && last != null) {
                Calendar calStart = Calendar.getInstance();
                calStart.setTime(first.created);

                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(last.created);

                long diff = calEnd.getTimeInMillis() - calStart.getTimeInMillis();
                // toDays truncates, so 36 hours between the first and last entry read as 1 day;
                // under 24 hours gives 0, in which case info2 is not set and keeps whatever text
                // it had.
                long days = TimeUnit.MILLISECONDS.toDays(diff);
                if (days > 0) {
                    CustomTextView info2 = view.findViewById(R.id.info2);
                    info2.setText(getString(R.string.difference_days, days));
                }
            }

            CustomTextView label1 = view.findViewById(R.id.label1);
            label1.setVisibility(mSubData.id == 10 ? View.GONE : View.VISIBLE);
            label1.setText(mSubData.unit);

            CustomTextView label2 = view.findViewById(R.id.label2);
            label2.setVisibility(mSubData.id == 10 ? View.GONE : View.VISIBLE);
            label2.setText(mSubData.unit);

            CustomTextView label3 = view.findViewById(R.id.label3);
            label3.setVisibility(mSubData.id == 10 ? View.GONE : View.VISIBLE);
            label3.setText(mSubData.unit);

            CustomTextView today = view.findViewById(R.id.today);
            String todayString = Functions.ConvertNumberToString((mSubData.id == 10 ? Functions.unitForWeight(mContext) : -1), last.value.doubleValue(), today, "");

            if (mSubData.id != 10)
                today.setText(todayString);

            CustomTextView begin = view.findViewById(R.id.begin);
            String beginString = Functions.ConvertNumberToString((mSubData.id == 10 ? Functions.unitForWeight(mContext) : -1), first.value.doubleValue(), begin, "");

            if (mSubData.id != 10)
                begin.setText(beginString);

            CustomTextView current = view.findViewById(R.id.current);

            // Colour of the change: gray when unchanged, the water colour for a fall, dark green
            // for a rise; label3 takes the same colour so the unit matches the number.
            if (last.value.equals(first.value)) {
                current.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                label3.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            } else if (last.value < first.value) {
                current.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
                label3.setTextColor(ContextCompat.getColor(mContext, R.color.color_water));
            } else if (last.value > first.value) {
                current.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
                label3.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
            }

            // Only a rise gets a leading + in toShow; a fall shows the bare amount, since firstnew
            // is never negative.
            String prefixString = (last.value > first.value) ? "+" : "";

            double firstnew;

            // Absolute change, for example 80 to 78 gives 2, and equal values give 0.
            if (first.value < last.value)
                firstnew = last.value - first.value;
            else if (last.value < first.value)
                firstnew = first.value - last.value;
            else
                firstnew = 0;

            String toShow = prefixString + Functions.ConvertNumberToString((mSubData.id == 10 ? Functions.unitForWeight(mContext) : -1), firstnew, current, last.value > first.value ? "+" : (last.value < first.value ? "-" : ""));

            if (mSubData.id != 10)
                current.setText(toShow);

            //Set Chart
            LineChartView lineChartView = view.findViewById(R.id.lineChart);

            // The chart gets the first value and a gray colour; the font is loaded from assets on
            // every init.
            Charting charting = new Charting(getActivity(), mContext);

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-CondLight_1.ttf");

            lineChartView.setTypeface(tf);

            charting.setData(lineChartView, mSubData, first, "#8c8c8c");

            final NonScrollableListView listview = view.findViewById(R.id.listview);

            listview.setDrawingCacheEnabled(true);
            listview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Only the first take rows are loaded here; later rows come from the scroll listener.
            List<BodyPartsValues> all = BodyPartsValues.Get(getActivity().getApplicationContext(), mSubData.id, take);
            final BodyPartAdapter adapter = new BodyPartAdapter(getActivity().getApplicationContext(), all, mSubData.unit, false, mSubData.numberOfValues);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    // Opens the popup for the tapped stored value of this body part.
                    BodyPartsValues item = (BodyPartsValues) listview.getItemAtPosition(position);

                    MainActivity.getInstance().choosePopup(item, mSubData, null, true);
                }

            });

            listview.setAdapter(adapter);

            // Load the next page of values once the scroll view reaches its bottom. The listener of
            // an earlier init is removed first, so only the current adapter gets pages.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {

                    // True only when scrolled exactly to the end: a last child bottom of 2000, a
                    // height of 800 and a scrollY of 1200 give 0. The list cannot scroll itself,
                    // so the outer scroll view decides when to page.
                    if (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()
                            - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
                        if (load) {
                            // skip grows before the query, so the rows shown by init are not
                            // requested again.
                            skip += take;
                            List<BodyPartsValues> values = BodyPartsValues.Get(getActivity().getApplicationContext(), mSubData.id, take, skip);

                            //Add to adapter
                            for (int i = 0; i < values.size(); i++) {
                                adapter.add(values.get(i));
                            }

                            // An empty page stops paging, so later scrolls to the bottom do not
                            // query again.
                            if (values.size() == 0) {
                                load = false;
                            }
                        }
                    }
                }
            });

        } else {
            scrollView.setVisibility(View.GONE);

            linearLayoutNothingToShow.setVisibility(View.VISIBLE);

            CustomTextView headline = view.findViewById(R.id.headline2);
            headline.setText(mSubData.headline);

            CustomButtonView buttonAdd = view.findViewById(R.id.button);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No existing value is passed, unlike the list click.
                    MainActivity.getInstance().choosePopup(null, mSubData, null, true);
                }
            });
        }

        // The loading view is shown and hidden within this one synchronous call.
        loading.setVisibility(View.GONE);
    }

    /**
     * The banner appears only when ads are not removed and the stored counter, read before this
     * call's increment, has reached maxToShowAdBanner. If that limit were 3, views built with
     * counters 0, 1 and 2 would show none and later ones would show it.
     */
    public void initAds(View view) {

        if (!Functions.getRemovedAds(mContext)) {
            if (Functions.getCounterForAdsBanner(mContext) >= Functions.maxToShowAdBanner) {
                //Banner Ads
                LinearLayout linearLayoutAdView = view.findViewById(R.id.linearLayoutAdView);
                AdView mAdView = new AdView(mContext);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                mAdView.loadAd(new AdRequest.Builder().build());

                linearLayoutAdView.addView(mAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // The counter grows on every view creation, even when ads are removed or the banner was
        // added.
        int counterForAdsInfo = Functions.getCounterForAdsBanner(mContext);
        counterForAdsInfo++;
        Functions.setCounterForAdsBanner(mContext, counterForAdsInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSubData = (BodyParts) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext and view are kept for init, which runs later; onCreateView does not call init
        // itself.
        mContext = getContext();
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_subs, container, false);
        initAds(view);
        this.view = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets paging resume after an earlier empty page turned it off.
        this.load = true;
    }

    public void reload() {
        // init shows the first take rows again, so paging restarts at 0 as in setUserVisibleHint.
        this.skip = 0;
        // load keeps its current value here; only skip is reset.
        this.init(this.view, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView; with no view yet nothing is built, and the next
        // visible hint after creation builds it.
        if (isVisibleToUser && this.view != null) {

            this.load = true;
            this.skip = 0;

            this.init(this.view, false);
        }
    }
}
