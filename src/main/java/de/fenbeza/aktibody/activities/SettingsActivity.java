/*
 * Shows the app's settings screen and carries out its actions. init builds a list of SettingsItem
 * rows and inflates each one into the placeholder layout, and each row's type code decides whether
 * it gets a switch, a unit spinner or a plain click action. Unit changes are stored through
 * Functions and set reload, which makes the back and up paths return RESULT_OK. Database export
 * and import first request storage permissions, and the answers come back through
 * onRequestPermissionsResult under codes 1 and 200. onCreate sets up an IabHelper for purchases,
 * and onActivityResult passes to that helper every result it does not handle itself; onDestroy
 * disposes of the helper.
 */
package de.fenbeza.aktibody.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.squareup.picasso.Picasso;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.classes.BodyPartsValues;
import de.fenbeza.aktibody.util.AppRater;
import de.fenbeza.aktibody.util.CustomTextView;
import de.fenbeza.aktibody.util.DBHandler;
import de.fenbeza.aktibody.util.DatePicker;
import de.fenbeza.aktibody.util.FileChooser;
import de.fenbeza.aktibody.util.FileUtils;
import de.fenbeza.aktibody.util.Functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The row list is built once in init, which onCreate calls only after the layout, mContext and
 * mHelper are ready, since the row callbacks and purchase rows use all three.
 */
public class SettingsActivity extends AppCompatActivity {

	// Debug-Tag, um Log Meldungen für IabUtil zu sehen
	private static final String TAG = "inappbilling";

	// Produkt-ID (muss im Google Play Store angelegt werden)
	String ITEM_SKU = "remove_ads";
	String ITEM_SKU_PREMIUM = "premium";
	
	// In-App Helper
	IabHelper mHelper;

	/**
	 * Holds the application context that onCreate assigns before anything else uses it; it is used
	 * for preferences, Picasso, toasts and the content resolver, while the dialogs are built on
	 * the activity itself.
	 */
	Context mContext;

	/**
	 * Set by the unit spinners when they store a new index; onBackPressed and the home button then
	 * return RESULT_OK instead of the default result.
	 */
	boolean reload = false;
	/**
	 * Set by the reminder row's picker callbacks just before they call setChecked themselves, so
	 * the onItemChange that this call triggers does not open a second picker. Example: the switch
	 * is off and the user saves from a row tap, so the flag becomes !false = true;
	 * setChecked(true) fires onItemChange, which skips the picker and clears the flag. If the
	 * switch was already on, the flag stays false, because setChecked(true) changes nothing and
	 * fires no callback.
	 */
	boolean fromConvertViewClick = false;
	/**
	 * True only when ads were not removed at startup, that is, when the pro row is still visible;
	 * the inventory callback hides the row only in that case.
	 */
	boolean checkProVersion = false;

	LinearLayout linearLayoutProVersion;
	
	/**
	 * On API 23 and up, with a target SDK of 23 or higher, it exports at once if both storage
	 * permissions are granted; otherwise it requests them under code 1, and
	 * onRequestPermissionsResult calls export after they are granted. Older devices export
	 * directly.
	 */
	private void checkPermissions() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (Functions.targetSdkVersion(mContext) >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					export();
				} else {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}
			}
		} else {
			export();
		}
	}

	/**
	 * True from API 23 on, where storage permissions are granted at runtime; the import row uses
	 * it to decide between requesting permission and opening the chooser.
	 */
	protected boolean shouldAskPermissions() {
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Requests read and write storage permissions under the given code; the import row passes 200,
	 * which onRequestPermissionsResult answers by opening the file chooser.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected void askPermissions(int requestCode) {
		String[] permissions = {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"
		};
		requestPermissions(permissions, requestCode);
	}
	
	/**
	 * Writes the database copy through DBHandler.exportDatabase first, then asks whether to share
	 * it. If that write throws an IOException, the exception is only printed and no dialog
	 * appears.
	 */
	public void export(){
		// Export
		File filePath;
		try {
			filePath = DBHandler.exportDatabase();
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setMessage(getString(R.string.export_teaser))
			.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_SEND);
					// The read grant lets the receiving app open the content URI, which would
					// otherwise be refused because the file belongs to this app.
					mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// FileProvider resolves the URI only if this authority string equals the
					// authority of a provider declared for the app; if it differs, getUriForFile
					// throws IllegalArgumentException.
					Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()+".de.fenbeza.aktibody.provider", filePath);
					mIntent.putExtra(Intent.EXTRA_STREAM, uri);
					mIntent.setType("text/plain");
					// Request code 102 is not the 101 import code, so when the share returns,
					// onActivityResult hands its result to mHelper.
					SettingsActivity.this.startActivityForResult(mIntent, 102);
				
				}
			}).setNegativeButton(getString(R.string.text_no), null).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the user picks a file in FileChooser and asks for confirmation first. On yes it
	 * resolves the file's path, checks its name, and imports it through DBHandler. On success it
	 * restarts MainActivity; on failure it shows a toast with the message.
	 */
	public void importDatabase(final File file){
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setMessage(getString(R.string.import_text))
		.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int id) {

				Uri uri = Uri.fromFile(file);
				String aktiBODYDBPath = FileUtils.getPath(mContext, uri);


				boolean error = false;
				String msg = "";

				// This handler is only used as the object that runs importDatabase; the empty name
				// and version 1 are passed as they stand.
				DBHandler dbHandler = new DBHandler(mContext,
						"", null, 1);
				File fileTest = null;

				// The name test is a plain substring match. For example,
				// "/sdcard/aktiBODY_1700.db" passes, while "backup.db", or a path FileUtils cannot
				// resolve (null), fails with the wrong-file message.
				if (aktiBODYDBPath != null && aktiBODYDBPath.contains("aktiBODY_") && aktiBODYDBPath.contains(".db")) {
					error = false;
				} else {
					error = true;
					msg = "Wrong file (e. g. aktiBODY_TIMESTAMP.db) or you have to copy the file to the device first.";
				}

				if (error == false) {
					if (aktiBODYDBPath == null) {
						String filename = "";
						// This branch copies the URI's stream into a local file named from the
						// cursor's third column, then imports that copy.
						Cursor returnCursor = mContext.getContentResolver().query(uri, null, null, null, null);
						returnCursor.moveToFirst();
						filename = returnCursor.getString(2);
						returnCursor.close();

						try {
							fileTest = DBHandler.exportDatabase(filename, mContext.getContentResolver().openInputStream(uri));
						} catch (IOException e) {
							e.printStackTrace();
							error = true;
							msg = e.getMessage();
						}

						try {
							dbHandler.importDatabase(fileTest);
						} catch (IOException e) {
							e.printStackTrace();
							msg = e.getMessage();
						}
					}
					else {
						try {
							// The file is imported directly from the path that FileUtils resolved.
							dbHandler.importDatabase(aktiBODYDBPath);
						} catch (IOException e) {
							e.printStackTrace();
							error = true;
							msg = e.getMessage();
						}
					}
				}

				if (error == true) {
					Toast.makeText(mContext, "Error while import - " + msg, Toast.LENGTH_LONG).show();
				}
				else {
					Intent mainIntent = new Intent(SettingsActivity.this, MainActivity.class);
					// CLEAR_TOP closes the activities above an existing MainActivity in the task,
					// this one included, so the user lands on the main screen after an import.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					SettingsActivity.this.startActivity(mainIntent);
				}

			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	/**
	 * Besides the item rows, it wires up the version label, the privacy link, the two purchase
	 * rows, and the rate and share rows, all of which are static views in activity_settings.
	 */
	public void init(){

		final Activity activity = this;
		
		LinearLayout linearLayout = findViewById(R.id.placeholder);
		
		// List order is screen order. Type codes: 1 is a switch that the row tap toggles, 5 is a
		// switch whose row tap opens the reminder picker, 3 and 4 are the length and weight
		// spinners, and 2 is a plain action row.
		List<SettingsItem> list = new ArrayList<>();

		// The initial state comes from the stored flag; each later change is written straight back
		// through setSounds.
		SettingsItem sounds = new SettingsItem(1, false, 0, getString(R.string.sounds), "", Functions.getSounds(mContext), new ItemClickListener() {
			@Override
			public void onItemChange(Switch view, boolean value) {
				Functions.setSounds(mContext, value);
			}

			@Override
			public void onItemClick(Switch view, boolean value) {

			}

			@Override
			public void onItemChoose(Switch view) {

			}

			@Override
			public void onItemClick(Switch view) {

			}
		});
		list.add(sounds);

		// Turning the switch off clears the recurring rule, the reminder flag and the alarm.
		// Turning it on opens a DatePicker preset with the stored rule, whose save or delete
		// callback updates the rule, the flag, the alarm and the switch.
		SettingsItem dailyReminder = new SettingsItem(5, true, 0, getString(R.string.reminder), getString(R.string.text_set_time), Functions.getReminder(mContext), new ItemClickListener() {
			@Override
			public void onItemChange(final Switch view, boolean value) {
				if (!fromConvertViewClick) {
					DatePicker datePicker;
					if (!value) {
						Functions.setRecurringRule(getApplicationContext(), "");
						Functions.setReminder(mContext, false);
						// The switch is already off here, so setChecked(false) does not fire the
						// callback again.
						view.setChecked(false);
						Functions.removeAlarm(activity);
					} else {
						datePicker = new DatePicker(getApplicationContext(), activity, getSupportFragmentManager(), Functions.getRecurringRule(getApplicationContext()), new DatePicker.DatePickerCallback() {
							@Override
							public void onDelete() {
								Functions.setRecurringRule(getApplicationContext(), "");
								Functions.setReminder(mContext, false);
								view.setChecked(false);
								Functions.removeAlarm(activity);
							}

							@Override
							public void onSave(String recurring) {
								Functions.setRecurringRule(getApplicationContext(), recurring);
								Functions.setReminder(mContext, true);
								view.setChecked(true);
								Functions.setAlarm(activity);
							}
						});
						datePicker.show();
					}
				}

				// Cleared after every change, so the flag suppresses only the one callback caused
				// by the picker's own setChecked.
				fromConvertViewClick = false;
			}

			@Override
			public void onItemClick(Switch view, boolean value) {

			}

			@Override
			public void onItemChoose(Switch view) {

			}

			@Override
			public void onItemClick(Switch view) {
				DatePicker datePicker;
				datePicker = new DatePicker(getApplicationContext(), activity, getSupportFragmentManager(), Functions.getRecurringRule(getApplicationContext()), new DatePicker.DatePickerCallback() {
					@Override
					public void onDelete() {
						Functions.setRecurringRule(getApplicationContext(), "");
						Functions.setReminder(mContext, false);
						// Mirror of the save case: if the switch was on, the flag becomes true and
						// the following setChecked(false) reaches onItemChange with the flag set,
						// so the switch-off branch's clearing calls are skipped. If it was already
						// off, nothing fires and the flag stays false.
						fromConvertViewClick = view.isChecked();
						view.setChecked(false);
						Functions.removeAlarm(activity);
					}

					@Override
					public void onSave(String recurring) {
						Functions.setRecurringRule(getApplicationContext(), recurring);
						Functions.setReminder(mContext, true);
						fromConvertViewClick = !view.isChecked();
						view.setChecked(true);
						Functions.setAlarm(activity);
					}
				});
				datePicker.show();
			}
		});
		list.add(dailyReminder);

		List<String> lengthUnits = new ArrayList<>();
		lengthUnits.add("CM");
		lengthUnits.add("INCH");
		// The stored length unit is used directly as the spinner index, so index 0 means CM and 1
		// means INCH; reordering this list would change the meaning of stored values. The headline
		// places the units section above this row.
		SettingsItem unitsForLength = new SettingsItem(3, false, 0, getString(R.string.circumference), Functions.unitForLength(mContext), lengthUnits, getString(R.string.units));
		list.add(unitsForLength);

		List<String> weightUnits = new ArrayList<>();
		weightUnits.add("KG");
		weightUnits.add("LB");
		weightUnits.add("LB+OZ");
		weightUnits.add("ST+LB");
		// Same index mapping as the length list: 0 KG, 1 LB, 2 LB+OZ, 3 ST+LB.
		SettingsItem unitsForWeight = new SettingsItem(4, true, 0, getString(R.string.weightunit), Functions.unitForWeight(mContext), weightUnits);
		list.add(unitsForWeight);

		// The database headline is attached here, so it appears above the export row.
		SettingsItem export = new SettingsItem(2, false, R.mipmap.ic_export, getString(R.string.export_text), true, new ItemClickListener() {
			@Override
			public void onItemChange(Switch view, boolean value) {

			}

			@Override
			public void onItemClick(Switch view, boolean value) {

			}

			@Override
			public void onItemChoose(Switch view) {

			}

			@Override
			public void onItemClick(Switch view) {
				checkPermissions();
			}
		}, getString(R.string.database));
		list.add(export);

		// From API 23 on, each tap only requests the permissions under code 200, and the chooser
		// opens from onRequestPermissionsResult once they are granted. On older devices the
		// chooser opens at once, filtered to ".db" files, and the picked file goes to
		// importDatabase.
		SettingsItem importItem = new SettingsItem(2, false, R.mipmap.ic_import, getString(R.string.import_text), "", true, new ItemClickListener() {
			@Override
			public void onItemChange(Switch view, boolean value) {

			}

			@Override
			public void onItemClick(Switch view, boolean value) {

			}

			@Override
			public void onItemChoose(Switch view) {

			}

			@Override
			public void onItemClick(Switch view) {

				if (shouldAskPermissions()) {
					askPermissions(200);
				} else {
					FileChooser fileChooser = new FileChooser(activity);
					fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
						@Override
						public void fileSelected(final File file) {
							importDatabase(file);
	                    }
                    }).setExtension(".db").showDialog();
                }
			}
		});
		list.add(importItem);

		// Confirms first; on yes, every body part value is deleted through
		// BodyPartsValues.DeleteAll and MainActivity is brought back with the same clear-top flags
		// as after an import.
		SettingsItem reset = new SettingsItem(2, true, R.mipmap.ic_reset, getString(R.string.reset_text), "", true, new ItemClickListener() {
			@Override
			public void onItemChange(Switch view, boolean value) {

			}

			@Override
			public void onItemClick(Switch view, boolean value) {

			}

			@Override
			public void onItemChoose(Switch view) {

			}

			@Override
			public void onItemClick(Switch view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.MyDialogAlertTheme);
				builder.setTitle(getString(R.string.text_warning));
				builder.setMessage(getString(R.string.text_reset_question))
						.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								BodyPartsValues.DeleteAll(mContext);
								Intent mainIntent = new Intent(SettingsActivity.this, MainActivity.class);
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								SettingsActivity.this.startActivity(mainIntent);
							}
						}).setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				}).show();
			}
		});
		list.add(reset);

		for (int i=0; i < list.size(); i++) {

			final SettingsItem item = list.get(i);
			
			// Without a parent, the layout_* attributes of the row's root are not applied, and
			// addView then gives the row default layout params.
			View view = LayoutInflater.from(getApplicationContext())
			.inflate(R.layout.settings_item,
					null, false);  

			// Show tinted icon
			if (item.icon != 0) {
				ImageView icon = view.findViewById(R.id.icon);
				icon.setVisibility(View.VISIBLE);
				// The tint is set before Picasso loads the image; ImageView keeps the filter and
				// applies it to the new drawable.
				icon.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
				Picasso.with(mContext).load(item.icon).into(icon);
			}

			if (item.headline != null && !item.headline.equals("")) {
				CustomTextView headline = view.findViewById(R.id.headline);
				headline.setVisibility(View.VISIBLE);
				headline.setText(item.headline);
			}

			if (item.subheadline != null && !item.subheadline.equals("")) {
				CustomTextView subheadline = view.findViewById(R.id.subheadline);
				subheadline.setVisibility(View.VISIBLE);
				subheadline.setText(item.subheadline);
			}

			CustomTextView textviewName = view.findViewById(R.id.name);
			textviewName.setText(item.name);

			final Switch switch1 = view.findViewById(R.id.switch1);
			// Only rows 1 and 5 show the switch. For the other rows it stays GONE and receives no
			// touches, so its listener never fires there, which matters because spinner rows have
			// a null clickListener.
			switch1.setVisibility(item.type == 1 || item.type == 5 ? View.VISIBLE : View.GONE);
			// The state is set before the listener is attached, so the initial value does not call
			// onItemChange, which for the reminder row would open the picker.
			switch1.setChecked(item.value);
			switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					item.clickListener.onItemChange(switch1, isChecked);
				}
			});

			// Rows 3 and 4 differ only in which unit they read and store; the spinner stays hidden
			// on every other row.
			if(item.type == 3){
				Spinner spinner = view.findViewById(R.id.spinner1);
				spinner.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
				spinner.setVisibility(item.type == 3 ? View.VISIBLE : View.GONE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, item.list);
				adapter.setDropDownViewResource(R.layout.spinner_dropdown);
				spinner.setAdapter(adapter);
				// valueInt must be a valid index into item.list, or setSelection has nothing to
				// select.
				spinner.setSelection(item.valueInt);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long itemId) {

						// A Spinner reports its initial selection once after layout; this
						// comparison keeps that report, and a reselection of the same unit, from
						// setting reload.
						if(Functions.unitForLength(mContext) != pos){
							Functions.setUnitForLength(mContext, pos);
							reload = true;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
			}else if(item.type == 4){
				Spinner spinner = view.findViewById(R.id.spinner1);
				spinner.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
				spinner.setVisibility(item.type == 4 ? View.VISIBLE : View.GONE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, item.list);
				adapter.setDropDownViewResource(R.layout.spinner_dropdown);
				spinner.setAdapter(adapter);
				spinner.setSelection(item.valueInt);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long itemId) {

						if(Functions.unitForWeight(mContext) != pos){
							Functions.setUnitForWeight(mContext, pos);
							reload = true;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
			}

			LinearLayout divider = view.findViewById(R.id.divider);
			// Only the items created with divider set to true (reminder, weight unit and reset)
			// show a line below them.
			divider.setVisibility(item.divider == true ? View.VISIBLE : View.GONE);

			// Tapping a type 1 row toggles the switch, which reaches onItemChange through the
			// check listener. Type 2 rows call onItemClick(null), since their handlers do not use
			// the view. Type 5 passes the switch so the picker callbacks can update it.
			if(item.type == 1){
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						switch1.toggle();
					}
				});
			}else if(item.type == 2){
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						item.clickListener.onItemClick(null);
					}
				});
			}else if (item.type == 5) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.clickListener.onItemClick(switch1);
					}
				});
			}
			
			linearLayout.addView(view);
		}
		
		CustomTextView version = findViewById(R.id.version);
		
		
		try {
			// Shows the installed versionName after the version label; if the package lookup
			// fails, the label keeps its layout text.
			String versionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText(getString(R.string.version)+versionStr);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}	


		CustomTextView privacy = findViewById(R.id.privacy);
		privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the privacy page through ACTION_VIEW, so the device's browser or another
				// handler shows it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fitness-app.example/cms/?id=2811"));

				startActivity(browserIntent);		
			}
		});

		// Pro Version
		ImageView iconProVersion = (ImageView)findViewById(R.id.icon_pro_version);
		iconProVersion.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
		Picasso.with(mContext).load(R.mipmap.ic_crown).into(iconProVersion);

		LinearLayout labelProVersion = (LinearLayout)findViewById(R.id.linearLayoutProVersion);
		labelProVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result of this purchase flow comes back through onActivityResult under
				// 10001, where mHelper.handleActivityResult passes it on to the listener below.
				if (mHelper != null) mHelper.flagEndAsync();
				mHelper.launchPurchaseFlow(activity, ITEM_SKU, 10001,   
						new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						if (result.isFailure()) {
							Toast.makeText(SettingsActivity.this, "Error while purchase-flow", Toast.LENGTH_LONG).show();
							return;
						}

						// Any successful result stores the removed-ads flag, whichever row started
						// the flow.
						Functions.setRemovedAds(mContext, true);

						Toast.makeText(SettingsActivity.this, getString(R.string.text_proVersion), Toast.LENGTH_LONG).show();

					}
				});
			}
		});

		// Remove ads
		ImageView iconRemoveAds = (ImageView)findViewById(R.id.icon_remove_ads);
		iconRemoveAds.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
		Picasso.with(mContext).load(R.mipmap.ic_buy).into(iconRemoveAds);

		LinearLayout labelRemoveAds = (LinearLayout)findViewById(R.id.linearLayoutRemoveAds);
		labelRemoveAds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same purchase flow, SKU and request code as the pro row; only the success toast
				// differs.
				if (mHelper != null) mHelper.flagEndAsync();
				mHelper.launchPurchaseFlow(activity, ITEM_SKU, 10001,   
						new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						if (result.isFailure()) {
							Toast.makeText(SettingsActivity.this, "Error while purchase-flow", Toast.LENGTH_LONG).show();
							return;
						}

						Functions.setRemovedAds(mContext, true);

						Toast.makeText(SettingsActivity.this, getString(R.string.text_removedAd), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		// Rate us
		ImageView iconRate = findViewById(R.id.icon_rate);
		iconRate.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
		Picasso.with(mContext).load(R.mipmap.ic_star).into(iconRate);
		
		LinearLayout labelRate = findViewById(R.id.linearLayoutRate);
		labelRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Clears the flag stored through setShowApprater before opening the store page
				// through a market: URI.
				Functions.setShowApprater(activity, false);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.fenbeza.aktibody")));
			}
		});
		
		// Share
		ImageView iconShare = findViewById(R.id.icon_share);
		iconShare.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
		Picasso.with(mContext).load(R.mipmap.ic_share).into(iconShare);

		LinearLayout labelShare = findViewById(R.id.linearLayoutShare);
		labelShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Builds a plain-text message of app name, claim and the store link from AppRater,
				// and always shows the system chooser.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				
				String playStoreLink = AppRater.playStoreURI(SettingsActivity.this);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+" - "+getString(R.string.text_claim)+" " + playStoreLink);

				startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share)));
			}
		});
	}

	/**
	 * Code 101 with RESULT_OK imports the database from the returned URI after confirmation, with
	 * the same name checks and outcomes as importDatabase. It returns early so the billing helper
	 * never sees it; every other code, including 10001 and 102, goes to mHelper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {

			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.import_text))
					.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {
							// Open Database

							Uri uri = data.getData();
							// The path is resolved from the content URI returned in data, not from
							// a File.
							String aktiBODYDBPath = FileUtils.getPath(getApplicationContext(), uri);


							boolean error = false;
							String msg = "";

							DBHandler dbHandler = new DBHandler(getApplicationContext(),
									"", null, 1);
							File file = null;

							if (aktiBODYDBPath != null && aktiBODYDBPath.contains("aktiBODY_") && aktiBODYDBPath.contains(".db")) {
								error = false;
							} else {
								error = true;
								msg = "Wrong file (e. g. aktiBODY_TIMESTAMP.db) or you have to copy the file to the device first.";
							}

							if (error == false) {
								if (aktiBODYDBPath == null) {
									String filename = "";
									Cursor returnCursor =	getApplicationContext().getContentResolver().query(uri, null, null, null, null);
									returnCursor.moveToFirst();
									filename = returnCursor.getString(2);
									returnCursor.close();

									try {
										file = DBHandler.exportDatabase(filename, getApplicationContext().getContentResolver().openInputStream(uri));
									} catch (IOException e) {
										e.printStackTrace();
										error = true;
										msg = e.getMessage();
									}

									try {
										new DBHandler(getApplicationContext()).importDatabase(file);
									} catch (IOException e) {
										e.printStackTrace();
										msg = e.getMessage();
									}
								}
								else {
									try {
										new DBHandler(getApplicationContext()).importDatabase(aktiBODYDBPath);
									} catch (IOException e) {
										e.printStackTrace();
										error = true;
										msg = e.getMessage();
									}
								}
							}

							if (error == true) {
								Toast.makeText(getApplicationContext(), "Error while import - " + msg, Toast.LENGTH_LONG).show();
							}
							else {
								Intent mainIntent = new Intent(SettingsActivity.this, MainActivity.class);
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								SettingsActivity.this.startActivity(mainIntent);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
			return;
		}

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK before finishing so the caller can tell that a unit changed; without
		// reload, the activity closes with the default canceled result.
		if(reload == true){
			setResult(RESULT_OK,new Intent());
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// The application context is stored before the Functions calls below and before init,
		// which both use it.
		mContext = getApplicationContext();

		linearLayoutProVersion = (LinearLayout)findViewById(R.id.linearLayoutProVersion);
		// If ads were already removed, the pro row is hidden now; otherwise the inventory query
		// below may hide it later.
		if (Functions.getRemovedAds(mContext) == false) {
			checkProVersion = true;
		}
		else {
			linearLayoutProVersion.setVisibility(View.GONE);
		}
		
		String base64EncodedPublicKey = Functions.getBase64AppKey();
		// Setup is asynchronous, so purchases and the inventory query work only after the listener
		// reports success.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// If the setup was successful, query purchases to see what the user owns.
				if (!result.isSuccess()) {
					Log.d(TAG, "In-app Billing setup failed: " + result);
				} else {
					Log.d(TAG, "In-app Billing is set up OK");

					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result,
								Inventory inventory) {

							if (inventory != null) {

								// Owning ITEM_SKU is stored as the removed-ads flag, so the pro
								// row stays hidden on later visits even before setup completes.
								if ((inventory.hasPurchase(ITEM_SKU))) {
									Functions.setRemovedAds(mContext, true);

									if (checkProVersion) {
										linearLayoutProVersion.setVisibility(View.GONE);
									}
								}
							}
						}
					});
				}
			}
		});

		Toolbar toolbar = this.findViewById(R.id.toolbar1);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// The default title is cleared and the settings toolbar layout is added as the toolbar's
		// content.
		toolbar.addView(getLayoutInflater().inflate(R.layout.toolbar_settings, null));

		// Show the up navigation in the ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Runs last because the rows need the layout, mContext and mHelper set above.
		init();
		
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		// Setting the field to null lets the mHelper null checks elsewhere see that the helper is
		// gone.
		super.onDestroy();

		// very important:
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow follows the same result rule as back: RESULT_OK only when a unit changed.
		if(item.getItemId() == android.R.id.home){
			if(reload == true){
				setResult(RESULT_OK,new Intent());
			}
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A row description whose filled fields depend on the constructor. The spinner constructors
	 * set valueInt and list and leave clickListener null, while the switch and action constructors
	 * set value and clickListener. headline and subheadline are shown only when they are
	 * non-empty.
	 */
	public class SettingsItem {
		public int type;
		public String name;
		public List<String> list;
		public int icon;
		public boolean divider;
		public boolean value;
		public int valueInt;
		public String headline;
		public ItemClickListener clickListener;
		public String subheadline;

		public SettingsItem(int type, boolean divider, int icon,
				String name, int value, List<String> list) {
			this.type = type;
			this.icon = icon;
			this.name = name;
			this.divider = divider;
			this.valueInt = value;
			this.list = list;
		}

		public SettingsItem(int type, boolean divider, int icon,
				String name, int value, List<String> list, String headLine) {
			this.type = type;
			this.icon = icon;
			this.name = name;
			this.divider = divider;
			this.valueInt = value;
			this.list = list;
			this.headline = headLine;
		}

		public SettingsItem(int type, boolean divider, int icon,
				String name, String subheadline, boolean value, ItemClickListener clickListener) {
			this.type = type;
			this.icon = icon;
			this.name = name;
			this.value = value;
			this.divider = divider;
			this.clickListener = clickListener;
			this.subheadline = subheadline;
		}

		public SettingsItem(int type, boolean divider, int icon,
				String name, boolean value, ItemClickListener clickListener, String headLine) {
			this.type = type;
			this.icon = icon;
			this.name = name;
			this.value = value;
			this.divider = divider;
			this.clickListener = clickListener;
			this.headline = headLine;
		}
	}
	
	/**
	 * onItemChange comes from the switch's check listener, and onItemClick(Switch) comes from a
	 * row tap, with null for type 2 rows.
	 */
	public interface ItemClickListener {
		void onItemChange(Switch view, boolean value);
		void onItemClick(Switch view, boolean value);
		void onItemChoose(Switch view);
		void onItemClick(Switch view);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 comes from checkPermissions and leads to export. Only the first result, write
		// storage, is checked, and a denial does nothing.
		if (requestCode == 1) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				export();

            }
			return;
		}
		// Code 200 comes from the import row. Only the first result, read storage, is checked;
		// once granted, the ".db" chooser opens and passes the picked file to importDatabase.
		if (requestCode == 200) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				FileChooser fileChooser = new FileChooser(this);
				fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
					@Override
					public void fileSelected(final File file) {
						importDatabase(file);
					}
				}).setExtension(".db").showDialog();
			}
			return;
		}
	}
}
