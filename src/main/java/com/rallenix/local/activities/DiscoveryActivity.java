/*
 * Lets the user edit discovery settings: visibility, which genders to show, anonymity, a search
 * radius and an age range. onCreate binds the views, wires the listeners and then fills the
 * controls from the stored person. While the user works, the seek bar listener keeps the radius
 * field in step with the chosen step. On leaving, updateChangedFlag compares the controls with the
 * stored person. If anything differs, onPause writes the values into the person, saves them and
 * sends them through ServerApi. onBackPressed then restarts LookingActivity instead of simply
 * going back.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;
import com.rallenix.local.views.rangebar.RangeBar;

public class DiscoveryActivity extends AppCompatActivity
{

	private static final String TAG = "ZAQ-DiscoveryActivity";
	@Bind(R.id.tv_age_min) TextView tv_age_min;
	@Bind(R.id.tv_age_max) TextView tv_age_max;
	@Bind(R.id.tv_radius) TextView tv_radius;
	@Bind(R.id.tv_stay_anon) TextView tv_stay_anon;
	@Bind(R.id.seekbar_radius) SeekBar seekbar_radius;
	@Bind(R.id.seekbar_ages) RangeBar rangebar_age;
	@Bind(R.id.checkbox_show_men) CheckBox chbox_show_men;
	@Bind(R.id.checkbox_show_women) CheckBox chbox_show_women;
	@Bind(R.id.checkbox_visible) CheckBox chbox_visible;
	@Bind(R.id.checkbox_stay_anonymous) CheckBox chbox_stay_anonymous;
	@Bind(R.id.lin_stay_anon) LinearLayout lin_stay_anon;

	/**
	 * radius holds the real distance, not the seek bar step; only updateRadiusLabel and
	 * normalizeRadius write it, and onPause saves it. distanceUnit selects km or miles. changed is
	 * sticky: once true it stays true for the life of the activity.
	 */
	private int radius, distanceUnit;
	private boolean changed;
	private Person person;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		ButterKnife.bind(this);

		setupToolbar();
		// This first person is only read by setupSeekBars for the distance unit; loadPreferences
		// replaces it with the stored person settings, so setupSeekBars must run between the two
		// loads.
		person = PreferencesStore.loadNotificationSettings(getApplicationContext());
		setupGenderCheckboxes();
		setupSeekBars();
		// Runs after the listeners are attached, so filling the controls from storage goes through
		// them. That keeps at least one gender box checked and sets the age labels and radius.
		loadPreferences();

		// Hides the 'Stay Anon' options
		if (LogInActivity.loginType == 1)
		{
			lin_stay_anon.setVisibility(View.GONE);
			tv_stay_anon.setVisibility(View.GONE);
		}
	}

	/**
	 * Callbacks to make sure not all gender preference checkboxes are unchecked
	 */
	private void setupGenderCheckboxes()
	{
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
				{
					if (buttonView.getId() == R.id.checkbox_show_men)
						chbox_show_women.setChecked(true);
					else chbox_show_men.setChecked(true);
				}
			}
		};
		chbox_show_men.setOnCheckedChangeListener(onCheckedChangeListener);
		chbox_show_women.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private void setupSeekBars()
	{
		// 0 = km, 1 = mi
		if (person.getDistanceUnit() == 0)
		{
			// Step scale: 0 is 500 m, 1 to 10 map one to one, 11 to 19 go up by 10 to reach 100,
			// and from 20 up by 50. So step 57 gives 2000 km and step 42 gives 1250 mi, the same
			// caps that normalizeRadius applies.
			seekbar_radius.setMax(57);
			distanceUnit = 0;
		}
		else
		{
			seekbar_radius.setMax(42);
			distanceUnit = 1;
		}
		seekbar_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				DebugLog.log(TAG, "onProgressChanged: " + i);
				updateRadiusLabel(i);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		// 53 ticks give indices 0 to 52, which the listener shows as ages 18 to 70 by adding 18.
		rangebar_age.setTickCount(18 + 35);
		rangebar_age.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
		{
			@Override
			public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex)
			{
				tv_age_min.setText("" + (leftPinIndex + 18));
				tv_age_max.setText("" + (rightPinIndex + 18)); // truncate it in onPause()
				if (rightPinIndex + 18 >= 70)
					tv_age_max.setText("70+");
			}
		});
	}

	private void loadPreferences()
	{
		person = PreferencesStore.loadPersonSettings(this);

		// The visible box is shown checked when the person is not available, and onPause stores
		// the inverse again.
		chbox_visible.setChecked(!person.isAvailable());
		chbox_show_men.setChecked(person.isSearchingMale());
		chbox_show_women.setChecked(person.isSearchingFemale());
		chbox_stay_anonymous.setChecked(person.isAnonymous());

		seekbar_radius.setProgress(normalizeRadius(person.getRadius()));

		rangebar_age.setRangeIndexes(person.getMinAge() - 18, person.getMaxAge() - 18);
	}

	private void updateRadiusLabel(int progress)
	{
		// Step 0 stores a radius of 0 and shows the 500 m (1640 ft) label instead of a number.
		if (progress == 0)
		{
			radius = 0;
			if (distanceUnit == 0)
				tv_radius.setText("500m");
			else tv_radius.setText("1640ft");
		}
		else
		{
			// Example: step 14 gives (14 - 10) * 10 + 10 = 50, and step 23 gives (23 - 19) * 50 +
			// 100 = 300.
			if (progress > 10 && progress < 20)
				progress = (progress - 10) * 10 + 10;
			else if (progress > 19)
				progress = (progress - 19) * 50 + 100;

			if (distanceUnit == 0)
				tv_radius.setText(progress + " km");
			else tv_radius.setText(progress + " mil");

			radius = progress;
		}
	}

	private int normalizeRadius(int _progress)
	{
		DebugLog.log(TAG, "radius: " + _progress);
		radius = _progress;
		// Inverse of updateRadiusLabel with integer division. A stored 300 becomes (300 - 100) /
		// 50 + 19 = 23, which maps back to 300. A stored 55 becomes step 14, which reads as 50, so
		// radius then differs from the stored value and updateChangedFlag counts it as a change.
		if (_progress > 10 && _progress < 101)   _progress = (_progress - 10) / 10 + 10; // from radius to seekbar steps
		else if (_progress > 100)   _progress = (_progress - 100) / 50 + 19;

		DebugLog.log(TAG, "converted radius: " + _progress);

// 0 = km, 1 = mi
		if (distanceUnit == 0)
		{
			if (_progress > 57)
			{
				radius = 2000;
				_progress = 57;
			}
		}
		else
		{
			if (_progress > 42)
			{
				radius = 1250;
				_progress = 42;
			}
		}
		// Recomputes radius from the clamped step, so the value set at the top only survives for
		// step 0.
		updateRadiusLabel(_progress);
		return _progress;
	}

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.return_icon);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		updateChangedFlag();

		if (changed)
		{
			// Clamps the upper age to 70, then copies every control into the person in the order
			// setDiscoverySettings takes them.
			int max = rangebar_age.getRightIndex() + 18;
			max = (max <= 70) ? max : 70;
			person.setDiscoverySettings(
					!chbox_visible.isChecked(),
					chbox_show_men.isChecked(),
					chbox_show_women.isChecked(),
					chbox_stay_anonymous.isChecked(),
					radius,
					rangebar_age.getLeftIndex() + 18,
					max);

			PreferencesStore.savePersonSettings(this, person);
			// The person is saved first and then given credentials before ServerApi sends the
			// options.
			PreferencesStore.loadCredentials(this, person);
			new ServerApi(getApplicationContext(), person).setOptions();
		}
	}

	@Override
	public void onBackPressed()
	{
		updateChangedFlag();

		// With changes, the task is cleared and LookingActivity started with newDiscoveryOptions
		// set. Otherwise the normal back behaviour applies. onPause still runs afterwards and
		// saves the changes.
		if (changed)
		{
			finish();
			Intent intent = new Intent(this, LookingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("newDiscoveryOptions", true);
			startActivity(intent);
		}
		else super.onBackPressed();
	}

	/**
	 * Checks at each value of this activity, whether it's changed
	 */
	private void updateChangedFlag()
	{
		// Only ever sets the flag. The visible box is the inverse of isAvailable(), so equality there
		// means a change.
		if (changed == false)
			if (person.getRadius() != radius ||
					person.getMinAge() - 18 != rangebar_age.getLeftIndex() ||
					person.getMaxAge() - 18 != rangebar_age.getRightIndex() ||
					person.isSearchingMale() != chbox_show_men.isChecked() ||
					person.isSearchingFemale() != chbox_show_women.isChecked() ||
					person.isAnonymous() != chbox_stay_anonymous.isChecked() ||
					person.isAvailable() == chbox_visible.isChecked()
					)
				changed = true;
	}

}
