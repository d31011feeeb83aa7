/*
 * Drives FaceITActivity through Robolectric lifecycles and checks what a user would see: a
 * full-screen window, which face frame is shown for a given loudness, recording across pause and
 * resume, the Reset and Settings menu actions, and the face list in SettingsActivity. Storage is
 * set to mounted before every test, and Variables.randProbability is restored after each one
 * because tests overwrite that static, which would otherwise carry into later tests. Frame numbers
 * are read back as the offset of the background drawable's resource id from the current face's
 * base id.
 */
package com.caltario.cekup.FaceIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class FaceITActivityTest
{
	/**
	 * Captured when the instance is built, which JUnit does once per test, so the After hook can
	 * put back whatever value a test set.
	 */
	final int randProbability = Variables.randProbability;

	@Before
	public void mountSdCard()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreVariables()
	{
		Variables.randProbability = randProbability;
	}

	int shownFrame(ImageView img)
	{
		// Assumes each face's frames have consecutive resource ids starting at its entry in Faces;
		// for example, a background created from base id B plus 11 yields frame 11.
		return shadowOf(img.getBackground()).getCreatedFromResId() - FaceITActivity.Faces[FaceITActivity.currFaceIndex];
	}

	int shownFrameAfter(FaceITActivity face, int amplitude)
	{
		face.onAmplitudeListen(amplitude);
		// Idles the main looper so any view update posted by the amplitude callback has run before
		// the background is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shownFrame(face.img);
	}

	void choose(FaceITActivity face, String title)
	{
		// Builds a fresh menu from the activity's own onCreateOptionsMenu and picks the item by
		// title; the test fails if the item is not reported as handled or no title matches.
		Menu menu = new RoboMenu(face);
		face.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getTitle().equals(title))
			{
				assertTrue(face.onOptionsItemSelected(menu.getItem(i)));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void faceScreenIsFullScreenShowsFrameZeroKeepsAwakeAndRecords()
	{
		FaceITActivity face = Robolectric.buildActivity(FaceITActivity.class).setup().get();

		assertTrue((face.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, shownFrame(face.img));
		assertTrue(face.wl.isHeld());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(face.rec1.recorder).getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(face.rec1.recorder).getAudioSource());
		assertTrue(shadowOf(face.rec1.recorder).getOutputPath().endsWith("/FaceIT.tmp"));
	}

	@Test
	public void mouthFollowsLoudnessAndFadesDown()
	{
		// Overrides the static for this test only, and the After hook restores it; only create()
		// runs, not setup(), so the lifecycle stops before start and resume.
		Variables.randProbability = -1;
		FaceITActivity face = Robolectric.buildActivity(FaceITActivity.class).create().get();

		// A level below minusSens keeps frame 0, a loud 30000 jumps to frame 11, and a quiet level
		// right after that drops back by only fade frames, to 11 - fade, rather than straight to
		// 0.
		assertEquals(0, shownFrameAfter(face, Variables.minusSens - 100));
		assertEquals(11, shownFrameAfter(face, 30000));
		assertEquals(11 - Variables.fade, shownFrameAfter(face, Variables.minusSens - 100));
	}

	@Test
	public void pauseStopsRecordingAndWakeLockResumeStartsThemAgain()
	{
		ActivityController<FaceITActivity> controller = Robolectric.buildActivity(FaceITActivity.class).setup();
		FaceITActivity face = controller.get();
		// Keeps the original reference because pause sets rec1.recorder to null, and the released
		// state of this instance must still be checked.
		MediaRecorder recorder = face.rec1.recorder;

		controller.pause();
		assertFalse(face.wl.isHeld());
		assertNull(face.rec1.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		controller.resume();
		assertTrue(face.wl.isHeld());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(face.rec1.recorder).getState());
	}

	@Test
	public void faceScreenStaysUpWhenRecordingCannotStartAndRecordsOnceTheSdCardIsBack()
	{
		// With the card removed, the activity must stay open even though recording cannot begin.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<FaceITActivity> controller = Robolectric.buildActivity(FaceITActivity.class).setup();
		FaceITActivity face = controller.get();
		assertFalse(face.isFinishing());
		assertTrue(face.wl.isHeld());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Recording is restarted through a pause and resume cycle, not by changing the storage
		// state alone.
		controller.pause();
		assertFalse(face.wl.isHeld());
		controller.resume();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(face.rec1.recorder).getState());
	}

	@Test
	public void menuResetStartsANewRecording()
	{
		FaceITActivity face = Robolectric.buildActivity(FaceITActivity.class).setup().get();
		// Reset must release this instance and record with a different one, which assertNotSame
		// confirms.
		MediaRecorder old = face.rec1.recorder;
		choose(face, "Reset");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(old).getState());
		assertNotSame(old, face.rec1.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(face.rec1.recorder).getState());
	}

	@Test
	public void menuSettingsOpensTheListOfFacesWithOpenAndClosedFrames()
	{
		FaceITActivity face = Robolectric.buildActivity(FaceITActivity.class).setup().get();
		choose(face, "Settings");
		// The intent the shadow recorded is then used to build SettingsActivity, so it starts the
		// way it would from the menu.
		Intent next = shadowOf(face).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		ListView faces = (ListView) settings.findViewById(R.id.ListViewFaces);
		ListAdapter adapter = faces.getAdapter();
		assertEquals(2, adapter.getCount());
		// Expected first and last frame of each row, in list order: vamp, then smile, frames 00
		// and 11.
		int[][] frames = {{R.drawable.vamp00, R.drawable.vamp11}, {R.drawable.smile00, R.drawable.smile11}};
		for (int i = 0; i < frames.length; i++)
		{
			// A null convertView makes the adapter build a new row for each position instead of
			// reusing one.
			View row = adapter.getView(i, null, faces);
			assertEquals(frames[i][0], shadowOf(row.findViewById(R.id.ImageViewFace01).getBackground()).getCreatedFromResId());
			assertEquals(frames[i][1], shadowOf(row.findViewById(R.id.ImageViewFace02).getBackground()).getCreatedFromResId());
		}
	}
}
