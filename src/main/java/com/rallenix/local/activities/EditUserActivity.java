/*
 * Manages up to six profile photo slots. The user selects filled slots and then edits, deletes,
 * moves or swaps them. Three six-element arrays share the slot index, which is stored as each
 * ImageView's tag. The person's URL arrays hold the images behind the slots. A click toggles
 * selection or opens AlbumsActivity for an empty slot. updateMenuItems then shows only the actions
 * that fit the number of selected slots. Each action rewrites the person's URL arrays and reloads
 * the affected images with Picasso. onPause saves the photos and sends them to the server on every
 * pause, including when albums are opened.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.squareup.picasso.Picasso;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.rallenix.local.R;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

/**
 * Edits up to six profile photos. The photo in slot 0 comes from photoUrls[0]; slots 1..5 come
 * from smallPhotoUrls[i].
 */
public class EditUserActivity extends AppCompatActivity
{
	/**
	 * Slot i is shown by photoViews[i], whose tag is set to i so one click listener can find its
	 * slot.
	 */
	private ImageView[] photoViews = new ImageView[6];
	private boolean[] selectedPhotos = new boolean[6]; // the (filled) ones the user selected
	private boolean[] filledPhotos = new boolean[6]; // places with stored images
	private MenuItem editItem, discardItem, makeFirstItem, replaceItem;
	private Person person;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edituser);

		setupToolbar();
		loadPhotoViews();
		// loadPhotoViews must run before loadPhotos, which draws into these views. Credentials are
		// loaded into the same person that onPause later passes to ServerApi.
		person = PreferencesStore.loadPersonPhotos(this);
		PreferencesStore.loadCredentials(this, person);

		loadPhotos();
		setupPhotoClicks();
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

	private void loadPhotoViews()
	{
		photoViews[0] = (ImageView) findViewById(R.id.img1);
		photoViews[1] = (ImageView) findViewById(R.id.img2);
		photoViews[2] = (ImageView) findViewById(R.id.img3);
		photoViews[3] = (ImageView) findViewById(R.id.img4);
		photoViews[4] = (ImageView) findViewById(R.id.img5);
		photoViews[5] = (ImageView) findViewById(R.id.img6);

		for (int i = 0; i < 6; ++i)
			photoViews[i].setTag(i);
	}

	private void loadPhotos()
	{
		String[] photos = person.getPhotoUrls();
		String[] smallPhotos = person.getSmallPhotoUrls();

		// A URL of 5 characters or fewer, such as the empty string written by delete or swap,
		// counts as no photo. When slot 0 is empty, no slot is loaded. This method only ever sets
		// filled flags and never clears them.
		if (photos != null && photos.length > 0 && photos[0].length() > 5)
		{
			filledPhotos[0] = true;
			Picasso.with(this).load(photos[0]).into(photoViews[0]);

			for (int i = 1; i < smallPhotos.length; ++i)
				if (smallPhotos[i] != null && smallPhotos[i].length() > 5)
				{
					filledPhotos[i] = true;
					Picasso.with(this).load(smallPhotos[i]).into(photoViews[i]);
				}
		}
	}

	private void setupPhotoClicks()
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The tag holds the Integer slot index set in loadPhotoViews.
				int tag = (int) view.getTag();
				// already selected, deselect it
				if (selectedPhotos[tag])
				{
					selectedPhotos[tag] = false;
					setPhotoAlpha((ImageView) view, 255);
					updateMenuItems();
				}

				// not selected yet, select it
				else if (filledPhotos[tag])
				{
					selectedPhotos[tag] = true;
					setPhotoAlpha((ImageView) view, 120);
					updateMenuItems();
				}

				// not filled, open the albums
				else
					openAlbums(-1);
			}
		};
		for (ImageView view : photoViews)
			view.setOnClickListener(listener);

	}

	private void updateMenuItems()
	{
		int count = 0;
		for (boolean b : selectedPhotos)
			if (b)
				++count;

		// Exactly one selection offers single-photo actions and exactly two offer only replace.
		// With none or three or more selected, every action is hidden.
		switch (count)
		{
			case 1:
				editItem.setVisible(true);
				if (selectedPhotos[0] && !filledPhotos[1]) // the only photo may not be erased
					discardItem.setVisible(false);
				else discardItem.setVisible(true);

				if (!selectedPhotos[0]) // the first photo can't be made first again
					makeFirstItem.setVisible(true);
				else makeFirstItem.setVisible(false);

				replaceItem.setVisible(false);
				break;
			case 2:
				editItem.setVisible(false);
				discardItem.setVisible(false);
				makeFirstItem.setVisible(false);
				replaceItem.setVisible(true);
				break;
			default:
				editItem.setVisible(false);
				discardItem.setVisible(false);
				makeFirstItem.setVisible(false);
				replaceItem.setVisible(false);
				break;
		}
	}

	@SuppressWarnings("deprecation")
	private static void setPhotoAlpha(ImageView v, int alpha) // alpha: 0=transparent .. 255=opaque
	{
		// From API 16 the image alpha is set directly; older versions use the deprecated
		// setAlpha(int).
		if (Build.VERSION.SDK_INT > 15)
			v.setImageAlpha(alpha);
		else v.setAlpha(alpha);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PreferencesStore.savePhotosAndAbout(this, person);
		new ServerApi(getApplicationContext(), person).sendImages();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_user, menu);
		editItem = menu.findItem(R.id.action_edit);
		discardItem = menu.findItem(R.id.action_discard);
		makeFirstItem = menu.findItem(R.id.action_make_first);
		replaceItem = menu.findItem(R.id.action_replace);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_edit)
		{
			for (int i = 0; i < 6; i++) // there's none or just one
				if (selectedPhotos[i])
				{
					// The slot is deselected and the menu refreshed before AlbumsActivity opens
					// with that slot's index.
					selectedPhotos[i] = false;
					setPhotoAlpha(photoViews[i], 255);
					updateMenuItems();
					openAlbums(i);
				}
			return true;
		}
		else if (id == R.id.action_discard)
		{
			for (int i = 0; i < 6; i++) // there's none or just one
				if (selectedPhotos[i])
				{
					deletePhoto(i);
					updateMenuItems();
				}
			return true;
		}
		else if (id == R.id.action_make_first)
		{
			// The menu offers this only when one slot other than 0 is selected, so at most one
			// swap with slot 0 happens.
			for (int i = 1; i < 6; i++) // there's only one
				if (selectedPhotos[i])
				{
					swapPhotos(0, i);
				}
			return true;
		}
		else if (id == R.id.action_replace)
		{
			// Example: with slots 1 and 4 selected, idx becomes 1 and then swapPhotos(1, 4) runs.
			boolean shouldBeAssigned = true;
			int idx = 0;
			for (int i = 0; i < 6; i++) // first selected index becomes idx, second will replace it
				if (shouldBeAssigned && selectedPhotos[i])
				{
					shouldBeAssigned = false;
					idx = i;
				}
				else if (selectedPhotos[i])
					swapPhotos(idx, i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void swapPhotos(int a, int b)
	{
		String[] photos = person.getPhotoUrls();
		String[] smallPhotos = person.getSmallPhotoUrls();

		if (!filledPhotos[a]) // Move at empty spot rather than swap
		{
			photos[a] = photos[b];
			smallPhotos[a] = smallPhotos[b];
			photos[b] = "";
			smallPhotos[b] = "";
			filledPhotos[a] = true;
			filledPhotos[b] = false;
		}
		else // replace
		{
			String tmp = photos[a];
			String tmpSmall = smallPhotos[a];
			photos[a] = photos[b];
			smallPhotos[a] = smallPhotos[b];
			photos[b] = tmp;
			smallPhotos[b] = tmpSmall;
		}

		person.setPhotoUrls(photos);
		person.setSmallPhotoUrls(smallPhotos);

		// Slot 0 is drawn from the large URL and the other slots from the small URL. A small URL
		// of 5 characters or fewer shows the add_pic placeholder.
		if (a == 0)
			Picasso.with(this).load(person.getPhotoUrls()[a]).into(photoViews[a]);
		else if (person.getSmallPhotoUrls()[a].length() > 5)
			Picasso.with(this).load(person.getSmallPhotoUrls()[a]).into(photoViews[a]);
		else photoViews[a].setImageResource(R.drawable.add_pic);

		if (b == 0)
			Picasso.with(this).load(person.getPhotoUrls()[b]).into(photoViews[b]);
		else if (person.getSmallPhotoUrls()[b].length() > 5)
			Picasso.with(this).load(person.getSmallPhotoUrls()[b]).into(photoViews[b]);
		else photoViews[b].setImageResource(R.drawable.add_pic);

		// Both slots are deselected and set back to full opacity, so the menu hides its actions
		// again.
		selectedPhotos[a] = false;
		selectedPhotos[b] = false;
		setPhotoAlpha(photoViews[a], 255);
		setPhotoAlpha(photoViews[b], 255);
		updateMenuItems();
	}

	private void deletePhoto(int index)
	{
		filledPhotos[index] = false;
		selectedPhotos[index] = false;
		setPhotoAlpha(photoViews[index], 255);

		String[] photos = person.getPhotoUrls();
		String[] smallPhotos = person.getSmallPhotoUrls();
		photos[index] = "";
		smallPhotos[index] = "";

		photoViews[index].setImageResource(R.drawable.add_pic);
		// The last slot always ends up empty: it is either the deleted slot or is moved down by
		// the shift below.
		photoViews[5].setImageResource(R.drawable.add_pic);

		// shift the following photos one place forward
		for (int i = index; i < 5; ++i)
			if (filledPhotos[i + 1])
			{
				// Example: with slots 0 to 3 filled, deleting slot 1 moves 2 to 1 and 3 to 2.
				// Slots 3 and 4 then get placeholders because the slot after each is empty.
				photos[i] = photos[i + 1];
				smallPhotos[i] = smallPhotos[i + 1];
				photos[i + 1] = "";
				smallPhotos[i + 1] = "";

				filledPhotos[i] = true;
				filledPhotos[i + 1] = false;
			}
			else
				photoViews[i].setImageResource(R.drawable.add_pic);

		person.setPhotoUrls(photos);
		person.setSmallPhotoUrls(smallPhotos);

		// Redraws the filled slots from the shifted URLs; the result is saved at once, without
		// waiting for onPause.
		loadPhotos();
		PreferencesStore.savePhotosAndAbout(this, person);
	}

	private void openAlbums(int index)
	{
		Intent albums = new Intent(this, AlbumsActivity.class);
		// num is the slot to replace, or -1 when an empty slot was clicked.
		albums.putExtra("num", index);
		startActivity(albums);
	}

	@Override
	public void onBackPressed()
	{
		finish();
		Intent intent = new Intent(this, UserActivity.class);
		// CLEAR_TOP closes the activities above an existing UserActivity in the task instead of
		// stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
