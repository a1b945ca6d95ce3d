/*
 * Robolectric tests that drive MainActivity as a user would, through the toolbar menu, the part
 * list, the number-wheel entry dialog, the pager pages and the overview rows, then check stored
 * rows, shown texts and chart data. Each test starts from TestSupport.reset, may seed rows with
 * put, then calls start, which builds a fresh activity into the field a. The other helpers act on
 * that activity and drain the main looper after each action so dialogs and reloads have run before
 * any assert. Chart contents are read from the chart's private line sets by reflection.
 */
package de.fenbeza.aktibody.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.TestSupport;
import de.fenbeza.aktibody.classes.BodyPartsValues;
import de.fenbeza.aktibody.fragments.OverviewFragment;
import de.fenbeza.aktibody.fragments.SubFragment;
import de.fenbeza.aktibody.util.DBHandler;
import de.fenbeza.aktibody.util.DBHelper;
import de.fenbeza.aktibody.util.DrawView;
import de.fenbeza.aktibody.util.Functions;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity under test, replaced on each start() call; page, frame, choose and stored all
     * act on it.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // Clears the static database handle and provider cache left over from an earlier test's
        // application.
        TestSupport.reset();
    }

    @Test
    public void startShowsToolbarSettingsPagerAndTable() {
        start();
        Toolbar tb = a.findViewById(R.id.toolbar);
        assertEquals("aktiBODY", tb.getTitle().toString());
        // Menu item id 2 is the settings entry; performing it starts SettingsActivity for a result
        // with request code 1.
        assertEquals(a.getString(R.string.settings), tb.getMenu().findItem(2).getTitle().toString());
        tb.getMenu().performIdentifierAction(2, 0);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.requestCode);
        ViewPager pager = a.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        // Five pages: the overview at 0 and one detail page each at 1 to 4.
        assertEquals(Arrays.asList("Übersicht", "Gewicht", "Muskeln", "Wasser", "Fett"), titles);
        assertTrue(a.pages[0] instanceof OverviewFragment);
        for (int i = 1; i < 5; i++) assertTrue(a.pages[i] instanceof SubFragment);
        // Starting the activity alone is enough to create the values table.
        assertTrue(DBHelper.TableExists(DBHandler.getInstance().openDatabase(), BodyPartsValues.table));
        DBHandler.getInstance().closeDatabase();
    }

    @Test
    public void measurePageAddsValuesAndShowsLatestBeginChangeChartAndHistory() {
        start();
        View p = page(1);
        // With no rows stored, page 1 shows its empty-state layout.
        assertEquals(View.VISIBLE, p.findViewById(R.id.linearLayoutNothingToShow).getVisibility());
        assertEquals("Körpergewicht", text(p, R.id.headline2));
        p.findViewById(R.id.button).performClick();
        // The page button opens the entry dialog; pick(80.5) sets its wheels to 80 and 5.
        save(pick(80.5));
        // Sounds are off by default, so the first save plays no tone.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(80.5, BodyPartsValues.Last(a, 10).value, 1e-9);
        assertEquals("80.5 kg", text(p, R.id.subheadline));

        // The first value is moved back one day so the second save falls on a new day and the
        // difference reads one day.
        BodyPartsValues first = BodyPartsValues.Last(a, 10);
        first.created = daysAgo(1);
        first.Commit(a);
        Functions.setSounds(a, true);
        // Part list position 9 saves under part id 10, the part shown on page 1.
        choose(9);
        save(pick(79.0));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("79 kg", text(p, R.id.subheadline));
        assertEquals("80.5 kg", text(p, R.id.begin));
        // 79 minus the first value 80.5 gives -1.5, shown both as the current change and in the
        // info line.
        assertEquals("-1.5 kg", text(p, R.id.current));
        assertEquals("-1.5 kg", text(p, R.id.info));
        assertEquals(a.getString(R.string.difference_days, 1L), text(p, R.id.info2));
        // The first day lands at chart slot 2 and the next day at slot 3, with two empty slots in
        // front.
        assertChart(chart(p), new int[]{2, 3}, 80.5f, 79f);
        ListView lv = p.findViewById(R.id.listview);
        assertEquals(2, lv.getAdapter().getCount());
        // History row 0 is the newest value with its change against the one before.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("79 kg", text(row, R.id.kg));
        assertEquals("-1.5 kg", text(row, R.id.tendenz));
    }

    @Test
    public void historyRowEditsAndDeletesValue() {
        // Two values a day apart, so the newest is 79.0.
        put(10, 80.5, null, 1);
        put(10, 79.0, null, 0);
        start();
        View p = page(1);
        ListView lv = p.findViewById(R.id.listview);
        // Clicking the newest row reopens the entry dialog preset to its value, 79 and 0 on the
        // two wheels.
        click(lv, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(79, 0), Arrays.asList(wheels(d).get(0).getValue(), wheels(d).get(1).getValue()));
        // Editing changes the row in place: the count stays 2 while the newest value becomes 78.2.
        save(pick(78.2));
        assertEquals(78.2, BodyPartsValues.Last(a, 10).value, 1e-9);
        assertEquals("78.2 kg", text(p, R.id.subheadline));
        assertEquals(2, lv.getAdapter().getCount());
        click(lv, 0);
        // The neutral button deletes the row, and the older 80.5 becomes the latest value again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(80.5, BodyPartsValues.Last(a, 10).value, 1e-9);
        assertEquals("80.5 kg", text(p, R.id.subheadline));
    }

    @Test
    public void twoSidedPartShowsEachSideInOverviewAndDetails() {
        start();
        // Position 3 is a two-sided part, so its dialog has two wheels per side.
        choose(3);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, wheels(d).size());
        // The first pair of wheels fills value2, the left side, and the second pair fills value,
        // the right side.
        save(pick(35.0, 36.5));
        BodyPartsValues v = BodyPartsValues.Last(a, 3);
        assertEquals(Arrays.asList(35.0, 36.5), Arrays.asList(v.value2, v.value));
        frame();
        ViewGroup rows = a.pages[0].getView().findViewById(R.id.linearLayoutLeft);
        // Each entry is the row name, the text shown in the overview row and the text shown in the
        // detail dialog; the row prints 35.0 where the dialog prints 35.
        String[][] sides = {{"Bizeps: Links", "35.0", "35"}, {"Bizeps: Rechts", "36.5", "36.5"}};
        for (String[] s : sides) {
            View row = row(rows, s[0]);
            assertEquals(s[1], text(row, R.id.start));
            DrawView line = (DrawView) ((ViewGroup) row.findViewById(R.id.mainForLine)).getChildAt(0);
            Canvas once = new Canvas(), twice = new Canvas();
            // Drawing twice on fresh canvases must give the same line start, so a draw does not
            // shift the line for the next one.
            line.onDraw(once);
            line.onDraw(twice);
            assertEquals(shadowOf(once).getDrawnLine(0).startX, shadowOf(twice).getDrawnLine(0).startX, 0);
            // Clicking the row's start value opens the detail dialog for that side alone.
            row.findViewById(R.id.start).performClick();
            idle();
            View dv = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(s[0], text(dv, R.id.headline));
            assertEquals(s[2], text(dv, R.id.value));
            ListView lv = dv.findViewById(R.id.listview);
            assertEquals(s[2], text(lv.getAdapter().getView(0, null, lv), R.id.kg));
        }
    }

    @Test
    public void proOnlyPartTakesNoValueWithoutProVersion() {
        start();
        // Position 11 needs the pro version: a toast appears and no entry dialog opens, so the
        // part list stays the latest dialog.
        AlertDialog list = choose(11);
        assertEquals(a.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertSame(list, ShadowAlertDialog.getLatestAlertDialog());
        // The removed-ads flag also unlocks this part, whose dialog then has a single pair of
        // wheels.
        Functions.setRemovedAds(a, true);
        choose(11);
        assertEquals(2, wheels(ShadowAlertDialog.getLatestAlertDialog()).size());
    }

    @Test
    public void overviewSubDataRowsAdBannerAndDetails() {
        put(10, 80.5, null, 1);
        put(10, 79.0, null, 0);
        put(11, 40.0, null, 1);
        put(11, 42.0, null, 0);
        // One below maxToShowAdBanner gives no banner; at the maximum the overview holds one ad
        // view.
        Functions.setCounterForAdsBanner(RuntimeEnvironment.getApplication(), Functions.maxToShowAdBanner - 1);
        assertEquals(0, ads(start()));
        Functions.setCounterForAdsBanner(a, Functions.maxToShowAdBanner);
        View o = start().getView();
        assertEquals(1, ads(a.pages[0]));
        ViewGroup sub = o.findViewById(R.id.linearLayoutSubData);
        // Four sub rows; the first two show parts 10 and 11 with their change since the earlier
        // value, and the third, with no values, shows an empty value.
        assertEquals(4, sub.getChildCount());
        assertEquals(Arrays.asList("79 kg", "-1.5 kg"), Arrays.asList(text(sub.getChildAt(0), R.id.value), text(sub.getChildAt(0), R.id.tendenz)));
        assertEquals(Arrays.asList("42", "+2", "%"), Arrays.asList(text(sub.getChildAt(1), R.id.value), text(sub.getChildAt(1), R.id.tendenz), text(sub.getChildAt(1), R.id.labelUnitKG)));
        assertEquals("", text(sub.getChildAt(2), R.id.value));
        // Clicking the weight row opens its detail dialog with both history rows and the same two
        // chart slots as page 1.
        sub.getChildAt(0).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Gewicht", "79 kg"), Arrays.asList(text(d.getWindow().getDecorView(), R.id.headline), text(d.getWindow().getDecorView(), R.id.value)));
        assertEquals(2, ((ListView) d.findViewById(R.id.listview)).getAdapter().getCount());
        assertChart(d.findViewById(R.id.lineChart), new int[]{2, 3}, 80.5f, 79f);
        // Once ads are removed, a fresh start shows no banner even with the counter at the
        // maximum.
        Functions.setRemovedAds(a, true);
        assertEquals(0, ads(start()));
    }

    @Test
    public void enteredInchAndPoundAreStoredInCmAndKg() {
        // Unit index 1 for length and for weight, which the stored values below show to be inch
        // and pound.
        Functions.setUnitForLength(RuntimeEnvironment.getApplication(), 1);
        Functions.setUnitForWeight(RuntimeEnvironment.getApplication(), 1);
        start();
        choose(1);
        save(pick(31.5));
        choose(9);
        save(pick(176.4));
        // 31.5 inch times 2.54 is 80.01 cm, and 176.4 lb times 0.45359237 is about 80.0137 kg; the
        // database holds these metric values.
        assertEquals(80.01, stored(1), 0.001);
        assertEquals(80.0137, stored(10), 0.001);
        View sub = ((ViewGroup) a.pages[0].getView().findViewById(R.id.linearLayoutSubData)).getChildAt(0);
        // The overview converts back and shows the entered 176.4 lb.
        assertEquals("176.4 lb", text(sub, R.id.value));
    }

    @Test
    public void chartShowsDailyAndMonthlyPointsAndTooltip() {
        // Ages in days: ten, five and none for the daily part 11, and ninety, forty-five and none
        // for the monthly parts.
        int[] daily = {10, 5, 0}, monthly = {90, 45, 0};
        for (int i = 0; i < 3; i++) {
            put(11, 40.5 + i, null, daily[i]);
            put(13, 20.5 + i, null, monthly[i]);
            // Part 3 gets 0 on the right side and 35, 36 and 37 on the left side.
            put(3, 0, 35.0 + i, monthly[i]);
        }
        start();
        LineChartView c = chart(page(2));
        // The daily chart puts a value at slot 2 plus its days since the first value: 10, 5 and 0
        // days ago become slots 2, 7 and 12.
        assertChart(c, new int[]{2, 7, 12}, 40.5f, 41.5f, 42.5f);
        frame();
        // frame lays the chart out so the screen position of slot 7 is known before the tap.
        PointF at = c.getEntryPosition(0, 7);
        // A down followed by an up at that point is a tap, which adds the tooltip as the chart's
        // last child.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            c.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x, at.y, 0));
        idle();
        // The tooltip prints the tapped 41.5 with a comma as separator.
        assertEquals("41,5", ((TextView) c.getChildAt(c.getChildCount() - 1)).getText().toString());
        Calendar now = Calendar.getInstance();
        int[] at2 = new int[3];
        for (int i = 0; i < 3; i++) {
            Calendar d = Calendar.getInstance();
            d.setTime(daysAgo(monthly[i]));
            // The monthly chart puts the current month at slot 4 and each earlier calendar month
            // one slot further left, so a value two months back sits at slot 2.
            at2[i] = 4 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - d.get(Calendar.YEAR) * 12 - d.get(Calendar.MONTH));
        }
        assertChart(chart(page(4)), at2, 20.5f, 21.5f, 22.5f);
        frame();
        row(a.pages[0].getView().findViewById(R.id.linearLayoutLeft), "Bizeps: Links").findViewById(R.id.start).performClick();
        idle();
        // the left side's months count although the right side was entered as 0
        LineSet bicep = set(ShadowDialog.getLatestDialog().findViewById(R.id.lineChart));
        // The left side's 36 and 37 appear at the 45-day and current-month slots.
        assertTrue(bicep.isData(at2[1]) && bicep.isData(at2[2]));
        assertEquals(Arrays.asList(36f, 37f), Arrays.asList(bicep.getValue(at2[1]), bicep.getValue(at2[2])));
    }

    @Test
    public void historyLoadsNextPageAtBottomAfterEachReload() throws Exception {
        // 25 values from one to 25 days old, 70 up to 94, so the history holds more than one page.
        for (int i = 0; i < 25; i++) put(10, 70.0 + i, null, i + 1);
        start();
        View p = page(1);
        ListView lv = p.findViewById(R.id.listview);
        ScrollView sv = p.findViewById(R.id.scrollView);
        // dispatchOnScrollChanged is not public, so it is called by reflection to tell the page
        // its scroll view moved.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        for (int added = 1; added <= 2; added++) {
            choose(9);
            save(pick(80.0));
            // Each save reloads the history with only its first 20 rows, though 26 and then 27
            // exist.
            assertEquals(20, lv.getAdapter().getCount());
            frame();
            // frame gives the scroll content its height; scrolling to its bottom and firing the
            // scroll event loads the rest, 25 + added rows.
            sv.scrollTo(0, sv.getChildAt(0).getBottom());
            scrolled.invoke(sv.getViewTreeObserver());
            assertEquals(25 + added, lv.getAdapter().getCount());
        }
    }

    @Test
    public void saveImageWritesPngAndReturnsProviderUri() throws Exception {
        start();
        frame();
        // The bitmap of page 1 is written to the cache folder and shared through the FileProvider
        // authority checked next.
        Uri u = a.saveImage(MainActivity.getBitmapFromView(a.pages[1].getView()));
        assertEquals("content", u.getScheme());
        assertEquals("de.fenbeza.aktibody.de.fenbeza.aktibody.provider", u.getAuthority());
        byte[] png = Files.readAllBytes(new File(a.getCacheDir(), u.getLastPathSegment()).toPath());
        // Bytes 1 to 3 of each PNG file are the letters PNG from its signature.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    private OverviewFragment start() {
        // setup() runs create, start and resume; draining the looper lets posted loads finish.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return (OverviewFragment) a.pages[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switches the pager to page i and drains the looper before returning that page's view.
     */
    private View page(int i) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
        idle();
        return a.pages[i].getView();
    }

    /**
     * Measures and lays out the window at 720 by 1280 and fires pre-draw listeners, so views that
     * need a size or wait for pre-draw act before the asserts.
     */
    private void frame() {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        d.getViewTreeObserver().dispatchOnPreDraw();
        idle();
    }

    /**
     * Menu item 1 opens the part list; clicking a position in it opens that part's entry dialog.
     */
    private AlertDialog choose(int part) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(part);
        idle();
        return list;
    }

    private static List<NumberPicker> wheels(AlertDialog d) {
        // pick expects each value's whole-number wheel directly before its tenths wheel in this
        // depth-first order.
        return wheels(d.getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<NumberPicker> wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static AlertDialog pick(double... values) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> w = wheels(d);
        for (int i = 0; i < values.length; i++) {
            // Rounding to tenths first keeps floating error out of the split: 78.2 gives 782
            // tenths, so wheels 78 and 2.
            long tenths = Math.round(values[i] * 10);
            w.get(2 * i).setValue((int) (tenths / 10));
            w.get(2 * i + 1).setValue((int) (tenths % 10));
        }
        return d;
    }

    private static void save(AlertDialog d) {
        // The positive button saves the entry; draining the looper lets the pages reload.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(ListView lv, int position) {
        // The position doubles as the row id, and a fresh row view is built from the adapter for
        // the click.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the overview row whose name label equals name, failing the test if none does.
     */
    private static View row(ViewGroup rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.name).equals(name)) return rows.getChildAt(i);
        throw new AssertionError("no overview row " + name);
    }

    private static int ads(androidx.fragment.app.Fragment f) {
        // Zero when no banner was placed in the fragment's ad container.
        return ((ViewGroup) f.getView().findViewById(R.id.linearLayoutAdView)).getChildCount();
    }

    private static LineChartView chart(View v) {
        return v.findViewById(R.id.lineChart);
    }

    private static void assertChart(LineChartView c, int[] at, float... values) {
        LineSet s = set(c);
        List<Integer> data = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) if (s.isData(i)) data.add(i);
        for (int i : at) expected.add(i);
        // Slots holding data must be exactly at, in order; values are then compared per slot.
        assertEquals(expected, data);
        for (int i = 0; i < at.length; i++) assertEquals(values[i], s.getValue(at[i]), 1e-4);
        // The set ends right after the last data slot, so there are no empty trailing slots.
        assertEquals(at[at.length - 1] + 1, s.size());
    }

    @SuppressWarnings("unchecked")
    private static LineSet set(LineChartView c) {
        try {
            // LineChartView keeps its line sets in a private field named sets; the first set is
            // the data.
            Field f = LineChartView.class.getDeclaredField("sets");
            f.setAccessible(true);
            return ((List<LineSet>) f.get(c)).get(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day, moved back by whole days.
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private static void put(int part, double value, Double value2, int daysAgo) {
        // Init runs before Commit because these rows are written before start() opens the app.
        DBHelper.Init(RuntimeEnvironment.getApplication(), BodyPartsValues.class);
        BodyPartsValues v = new BodyPartsValues();
        v.bodyPartID = part;
        v.value = value;
        v.value2 = value2;
        v.created = v.last_modified = daysAgo(daysAgo);
        v.Commit(RuntimeEnvironment.getApplication());
    }

    private double stored(int part) {
        // Reads the first row of part as stored, in metric units with no display conversion.
        return DBHelper.ToList(a, BodyPartsValues.class, "SELECT * FROM " + BodyPartsValues.table + " WHERE bodyPartID=" + part).get(0).value;
    }
}
