/*
 * Shows an animated face whose mouth frame follows how loud the microphone is. The activity owns
 * an AudioRecorder and registers itself as its amplitude listener. Each callback maps the
 * amplitude to one of twelve face frames, smooths the closing motion, adds random jitter and swaps
 * the ImageView background on the main thread. Recording, polling and a screen wake lock start in
 * onResume and are stopped in onPause, in onStop and by the Reset menu item. The frames are cached
 * in a static array shared across instances.
 */
package com.caltario.cekup.FaceIt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Random;

public class FaceITActivity extends Activity implements MaxAmplitudeListener
{
	/**
	 * Frames are loaded as this many consecutive resource ids, counted from the chosen Faces
	 * entry.
	 */
	private static final int count = 12;

	public static int currFaceIndex = 0;
	public static final int[] Faces = {
			R.drawable.vamp00,
			R.drawable.cigar00,
			R.drawable.clown00,
			R.drawable.smile00,
			R.drawable.ork00,
			R.drawable.funky00,
			R.drawable.rabit00,
			R.drawable.oldchap00
	};

	public static Drawable[] images = null;

	final AudioRecorder rec1 = new AudioRecorder("FaceIT.tmp");
	static Variables v = null;
	ImageView img;

	static final int MAXIMUMAMPLITUDE = 30000;
	int mMaxAmplitude;

	Handler mHandler = new Handler();

	Intent settingsIntent;
	Random rnd = new Random();
	int oldi = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.face);

		if (v == null)
		{
			v = new Variables();
		}

		settingsIntent = new Intent(this, SettingsActivity.class);

		img = (ImageView) findViewById(R.id.ImageView01);

		Resources res = getResources();
		try
		{

			if (images == null)
			{
				images = new Drawable[count];

				for (int i = 0; i < count; i++)
				{
					// Relies on each face's frames having consecutive ids, so Faces[0] + 3 is the
					// id three after vamp00.
					images[i] = res.getDrawable(Faces[currFaceIndex] + i);
				}
				img.setBackgroundDrawable(images[0]);

			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Acquired in onResume and released in onPause, so the screen stays bright only while the
		// face is showing.
		wl = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on the timer thread. A reading of 0 keeps the previous level, and other readings have
	 * minusSens subtracted, so 2000 becomes 1700.
	 */
	public void onAmplitudeListen(int amplitude)
	{

		if (amplitude != 0)
		{
			mMaxAmplitude = amplitude - Variables.minusSens;
		}

		// Posted at the front of the queue so the frame change is not delayed behind other pending
		// messages.
		mHandler.postAtFrontOfQueue(new Runnable() {
			public void run()
			{
				// set picture here
				try
				{
					// With 1700, count 12 and sensitivity 2, the result is 1700*12*2/30000 = 1.36,
					// which truncates to frame 1 and is then clamped to 0..11.
					int i = (int) ((double) mMaxAmplitude * count * Variables.sensitivity / MAXIMUMAMPLITUDE);
					if (i < 0)
						i = 0;
					if (i >= count - 1)
						i = count - 1;

					// The mouth opens at once but closes by fade steps per tick, so with fade 1,
					// going from 8 toward 2 shows 7, 6, … one frame every 20 ms.
					if (oldi > i)
					{
						oldi -= Variables.fade;
					}
					else
						oldi = i; // Make face movements more realistic

					int rndInt = Math.abs(rnd.nextInt());
					if (oldi > 0)
					{ // if lips are mooving
						// With randProbability 50, remainders 0 to 50 pass. With maxRand 3, the
						// jitter is 0..2 minus 1, that is -1, 0 or +1.
						if (rndInt % 100 <= Variables.randProbability)
						{
							oldi += Math.abs(rnd.nextInt()) % Variables.maxRand - Variables.maxRand / 2;
						}
					}
					// Jitter can push the frame out of range, so it is clamped again before
					// indexing images.
					if (oldi < 0)
						oldi = 0;
					if (oldi >= count)
						oldi = count - 1;

					// The background is only replaced when the frame changes.
					if (shownFrame != oldi)
						img.setBackgroundDrawable(images[oldi]);

					shownFrame = oldi;

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

	}

	PowerManager.WakeLock wl;
	/**
	 * Starts at -1 so the first callback always draws.
	 */
	int shownFrame = -1;
	/**
	 * Limits the failure path in onResume to a single pause/resume retry, which prevents endless
	 * recursion.
	 */
	boolean retrying = false;

	@Override
	protected void onPause()
	{
		wl.release();

		rec1.stopTimer();

		try
		{
			rec1.stop();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected synchronized void onResume()
	{

		try
		{

			// wait requires holding this object's monitor, hence the synchronized method; it
			// pauses the main thread for up to 500 ms after requesting garbage collection.
			Runtime.getRuntime().gc();
			try
			{
				wait(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (images == null)
			{
				images = new Drawable[count];

				for (int i = 0; i < count; i++)
				{
					images[i] = getResources().getDrawable(Faces[currFaceIndex] + i);
				}
				img.setBackgroundDrawable(images[0]);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		wl.acquire();

		try
		{
			// Recording starts before the listener and timer, so the first poll finds a live
			// recorder.
			rec1.start();
			rec1.setAmplitudeListener(this);
			rec1.startTimer();

		}
		catch (Exception ex)
		{

			ex.printStackTrace();
			// On failure, onPause stops everything and onResume tries once more, with retrying set
			// so the inner attempt cannot recurse again.
			if (!retrying)
			{
				retrying = true;
				onPause();
				onResume();
				retrying = false;
			}
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The item ids 0 and 1 are the switch cases in onOptionsItemSelected.
		menu.add(0, 0, Menu.NONE, "Reset");
		menu.add(0, 1, Menu.NONE, "Settings");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{

		case 0:
			rec1.stopTimer();
			try
			{
				rec1.stop();
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			v = new Variables();
			try
			{

				rec1.start();
				rec1.setAmplitudeListener(this);
				rec1.startTimer();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Falls back to a full pause/resume cycle, which itself retries once.
				onPause();
				onResume();
			}

			handled = true;
			break;

		case 1:
			startActivity(settingsIntent);
			handled = true;
			break;
		}
		return handled;
	}

	protected void onStop()
	{
		try
		{
			rec1.stopTimer();
			// When onPause already released the recorder, stop() throws on the null recorder, and
			// the empty catch absorbs that.
			rec1.stop();
		}
		catch (Exception ex)
		{
		}
		super.onStop();
	}
}
