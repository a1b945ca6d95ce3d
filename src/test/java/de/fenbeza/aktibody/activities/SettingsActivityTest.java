/*
 * Robolectric tests for SettingsActivity's rows and their effects elsewhere: unit changes that
 * restart the main screen, the sounds switch, the reminder dialog with its alarm and notification,
 * export and import of the database file, reset, purchases and the info links. Rows are reached by
 * index in the placeholder container, and values are written straight through BodyPartsValues and
 * read back as part=value strings. Export and import wait for storage permissions, which the tests
 * grant on the shadow application and then report through onRequestPermissionsResult.
 */
package de.fenbeza.aktibody.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.android.trivialdrivesample.util.IabHelper;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.TestSupport;
import de.fenbeza.aktibody.adapters.FileChooserAdapter;
import de.fenbeza.aktibody.classes.BodyPartsValues;
import de.fenbeza.aktibody.util.AppRater;
import de.fenbeza.aktibody.util.DBHelper;
import de.fenbeza.aktibody.util.Functions;
import de.fenbeza.aktibody.util.ReminderReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Both storage permissions, granted together and reported back as granted.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    // rows of R.id.placeholder: 0 sounds, 1 reminder, 2 length, 3 weight, 4 export, 5 import, 6 reset
    private static View row(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.placeholder)).getChildAt(i);
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void yes(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Commits one value for part, dated now.
     */
    private void addValue(int part, double value) {
        BodyPartsValues v = new BodyPartsValues(0, part, value, 0);
        v.created = new Date();
        v.Commit(ctx);
    }

    private List<String> values() {
        List<String> out = new ArrayList<>();
        // Ordered by ID, these strings compare the rows before and after an import exactly, order
        // included.
        for (BodyPartsValues v : DBHelper.ToList(ctx, BodyPartsValues.class, "SELECT * FROM tbl_bodyparts_values ORDER BY ID"))
            out.add(v.bodyPartID + "=" + v.value);
        return out;
    }

    private static void texts(View v, StringBuilder out) {
        // Each TextView's text ends with a bar, so a value and its unit label read as "31.5|inch".
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<File> exports() {
        // Only files named like exports in the external storage root count; listFiles gives null
        // if the folder can't be listed.
        File[] all = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.matches("aktiBODY_.*\\.db"));
        return all == null ? List.of() : List.of(all);
    }

    private File exportViaRow(SettingsActivity s) {
        // With the permissions granted first, the export row writes at once instead of asking.
        shadowOf((Application) ctx).grantPermissions(STORAGE);
        click(row(s, 4));
        assertEquals(1, exports().size());
        return exports().get(0);
    }

    @Test
    public void unitsChangedInSettingsReloadMainScreenInNewUnits() {
        MainActivity main = main();
        addValue(10, 75.0);
        addValue(5, 80.0);
        // Menu item 2 starts settings for a result; that same intent builds SettingsActivity so
        // its result can be handed back to main.
        shadowOf(main).clickMenuItem(2);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ((Spinner) row(s, 2).findViewById(R.id.spinner1)).setSelection(1);
        ((Spinner) row(s, 3).findViewById(R.id.spinner1)).setSelection(2);
        idle();
        // Spinner position 1 for length and 2 for weight are stored as the unit indices.
        assertEquals(1, Functions.unitForLength(ctx));
        assertEquals(2, Functions.unitForWeight(ctx));
        s.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent());
        // On RESULT_OK, main finishes and starts itself again.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        StringBuilder shown = new StringBuilder();
        texts(again.getWindow().getDecorView(), shown);
        // 75 kg is about 165.35 lb, and 0.35 lb is about 5.6 oz, shown as 165 lb 6 oz; 80 cm
        // divided by 2.54 is about 31.5 inch.
        assertTrue(shown.toString(), shown.toString().contains("165 lb 6 oz"));
        assertTrue(shown.toString(), shown.toString().contains("31.5|inch"));
    }

    @Test
    public void soundsSwitchIsStoredAndShownAgain() {
        SettingsActivity s = settings();
        // Clicking the row toggles and stores the setting; a new settings screen reads it back
        // checked.
        click(row(s, 0));
        assertTrue(Functions.getSounds(ctx));
        assertTrue(((Switch) row(settings(), 0).findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void reminderRowSavesRuleAndAlarmAndCancelClearsIt() {
        SettingsActivity s = settings();
        Switch sw = row(s, 1).findViewById(R.id.switch1);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        click(row(s, 1));
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker tp = d.findViewById(R.id.time_picker);
        // the headline's light text stands on a dark window, not on white
        int window = ((ColorDrawable) d.getWindow().getDecorView().getBackground()).getColor();
        int headline = ((TextView) ((ViewGroup) tp.getParent()).getChildAt(0)).getCurrentTextColor();
        assertTrue(Color.luminance(window) < 0.2f && Color.luminance(headline) > 0.5f);
        tp.setHour(7);
        tp.setMinute(5);
        // Monday and Wednesday are stored as days 0 and 2.
        click(d.findViewById(R.id.dayMonday));
        click(d.findViewById(R.id.dayWednesday));
        click(d.findViewById(R.id.buttonSave));
        // Hour and minute without padding, then the day list, then AM or PM.
        assertEquals("7:5;0,2;AM", Functions.getRecurringRule(ctx));
        assertTrue(Functions.getReminder(ctx) && sw.isChecked() && !d.isShowing());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 5);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The alarm fires at the next 7:05, today if still ahead and tomorrow otherwise, repeating
        // daily.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
        assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Reopening the dialog shows the saved time.
        click(row(s, 1));
        d = ShadowDialog.getLatestDialog();
        tp = d.findViewById(R.id.time_picker);
        assertEquals(7, tp.getHour());
        assertEquals(5, tp.getMinute());
        click(d.findViewById(R.id.buttonCancel));
        // Cancel clears the rule, the reminder flag, the switch and the scheduled alarm.
        assertEquals("", Functions.getRecurringRule(ctx));
        assertFalse(Functions.getReminder(ctx) || sw.isChecked());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        // a cancel with the switch already off leaves the switch free to open the picker itself
        click(row(s, 1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel));
        // Checking the switch by hand opens the dialog again.
        sw.setChecked(true);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // saving with no day leaves it off
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonSave));
        // A save with no day chosen stores no rule and schedules nothing.
        assertEquals("", Functions.getRecurringRule(ctx));
        assertFalse(Functions.getReminder(ctx) || sw.isChecked());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderNotifiesOnlyOnRuleDays() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 1); // a Monday
        // On a Monday only lists with 0 match, on a Sunday only lists with 6, and an empty rule
        // matches no day.
        assertTrue(ReminderReceiver.isReminderDay("7:5;0,2;AM", day));
        assertFalse(ReminderReceiver.isReminderDay("7:5;1,6;AM", day));
        day.set(2024, Calendar.JANUARY, 7); // a Sunday
        assertTrue(ReminderReceiver.isReminderDay("7:5;6;AM", day));
        assertFalse(ReminderReceiver.isReminderDay("7:5;0,1,2,3,4,5;AM", day));
        assertFalse(ReminderReceiver.isReminderDay("", day));

        // Same weekday index as ReminderReceiver, 0 for Monday up to 6 for Sunday.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Functions.setReminder(ctx, true);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Tomorrow's rule comes first: the notification count is cumulative, so it must stay 0
        // before today's rule adds the one expected notification.
        for (int d : new int[]{(today + 1) % 7, today}) {
            Functions.setRecurringRule(ctx, "7:5;" + d + ";AM");
            Functions.setAlarm(ctx);
            // Firing the scheduled alarm delivers it to the receiver, whose day check decides.
            shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
            idle();
            assertEquals(d == today ? 1 : 0, shadowOf(nm).getAllNotifications().size());
        }
    }

    @Test
    public void exportAsksPermissionThenWritesFileAndSendsIt() {
        main();
        addValue(10, 75.0);
        SettingsActivity s = settings();
        click(row(s, 4));
        // Without permission the export row requests storage with code 1 and writes nothing.
        assertEquals(1, shadowOf(s).getLastRequestedPermission().requestCode);
        assertTrue(exports().isEmpty());
        shadowOf((Application) ctx).grantPermissions(STORAGE);
        // Reporting the grant with code 1 continues the export, writing the file and asking
        // whether to send it.
        s.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, exports().size());
        File file = exports().get(0);
        assertTrue(file.length() > 0);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        // Confirming starts a send intent for a result whose stream is a content URI naming the
        // exported file.
        Intent send = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("de.fenbeza.aktibody.de.fenbeza.aktibody.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(file.getName()));
    }

    @Test
    public void importOfExportGivesBackTheSameRowsAndWrongFileIsRefused() throws Exception {
        main();
        addValue(10, 75.0);
        addValue(5, 80.0);
        List<String> before = values();
        SettingsActivity s = settings();
        File export = exportViaRow(s);
        File dir = Environment.getExternalStorageDirectory();
        // A folder and a non-database file sit beside the export to test what the chooser lists.
        new File(dir, "folder").mkdirs();
        new FileOutputStream(new File(dir, "notes.txt")).close();
        // Deleting all and adding a different row lets a good import show as the original rows
        // coming back.
        BodyPartsValues.DeleteAll(ctx);
        addValue(11, 20.0);

        ListView list = chooser(s);
        List<String> root = List.of("..", "folder", export.getName());
        // The chooser lists "..", then folders, then database files; notes.txt is left out.
        assertEquals(root, names(list));
        pick(list, 1);
        // Entering the empty folder leaves only the up entry, and picking it returns to the root.
        assertEquals(List.of(".."), names(list));
        pick(list, 0);
        assertEquals(root, names(list));
        pick(list, 2);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Importing the export replaces the table with the exported rows and restarts the main
        // screen.
        assertEquals(before, values());

        new File(dir, "other.db").createNewFile();
        // other.db is listed after the export, as item 3; the empty file is refused with an error
        // toast, no restart and rows unchanged.
        pick(chooser(s), 3);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while import - "));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(before, values());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static void pick(ListView list, int i) {
        // The view is null and the position doubles as the id.
        list.performItemClick(null, i, i);
        idle();
    }

    private ListView chooser(SettingsActivity s) {
        click(row(s, 5));
        // The import row asks for storage with code 200 before listing files.
        assertEquals(200, shadowOf(s).getLastRequestedPermission().requestCode);
        // Earlier started intents are dropped so later getNextStartedActivity checks see only what
        // the import starts.
        shadowOf(s).clearNextStartedActivities();
        s.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // The chooser dialog's view is the ListView itself.
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(list.getAdapter() instanceof FileChooserAdapter);
        return list;
    }

    @Test
    public void resetDeletesEveryValueAndRestartsMain() {
        main();
        addValue(10, 75.0);
        addValue(5, 80.0);
        SettingsActivity s = settings();
        click(row(s, 6));
        // Confirming deletes every row and restarts main.
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(values().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseUnlocksOnlyWhenBought() {
        SettingsActivity s = settings();
        for (int id : new int[]{R.id.linearLayoutProVersion, R.id.linearLayoutRemoveAds}) {
            // Without a purchase both rows report a failed purchase flow and leave ads on.
            click(s.findViewById(id));
            assertEquals("Error while purchase-flow", ShadowToast.getTextOfLatestToast());
            assertFalse(Functions.getRemovedAds(ctx));
        }
        // Once remove_ads is bought, the pro row sets the removed-ads flag too, and a new settings
        // screen hides the pro row.
        IabHelper.markPurchasedForTest("remove_ads");
        click(s.findViewById(R.id.linearLayoutProVersion));
        assertEquals(s.getString(R.string.text_proVersion), ShadowToast.getTextOfLatestToast());
        assertTrue(Functions.getRemovedAds(ctx));
        click(s.findViewById(R.id.linearLayoutRemoveAds));
        assertEquals(s.getString(R.string.text_removedAd), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings().findViewById(R.id.linearLayoutProVersion).getVisibility());
    }

    @Test
    public void rateSharePrivacyAndVersion() {
        SettingsActivity s = settings();
        // Rate opens the app's store page, share sends text holding the store URI through a
        // chooser, privacy opens a web page, and the version label ends with the version name.
        click(s.findViewById(R.id.linearLayoutRate));
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=de.fenbeza.aktibody", rate.getDataString());
        click(s.findViewById(R.id.linearLayoutShare));
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AppRater.playStoreURI(s)));
        click(s.findViewById(R.id.privacy));
        Intent privacy = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getData().getScheme().startsWith("http"));
        assertEquals(s.getString(R.string.version) + "5.2.3", ((TextView) s.findViewById(R.id.version)).getText().toString());
    }
}
