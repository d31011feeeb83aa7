/*
 * Exercises AudioRecorder under Robolectric, with the shadowed external storage state set before
 * each recorder is built. The tests check four things: the amplitude timer forwards the recorder's
 * maximum amplitude to the listener, reaching the maximum duration leaves the recorder recording
 * again, starting with the card removed throws an IOException naming that state, and stop removes
 * the file at the recorder's path.
 */
package com.caltario.cekup.FaceIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest
{
	@Test
	public void timerHandsTheMaxAmplitudeToTheListener() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioRecorder rec = new AudioRecorder("FaceIT.tmp");
		LinkedBlockingQueue<Integer> heard = new LinkedBlockingQueue<Integer>();
		rec.setAmplitudeListener(amp -> heard.add(amp));
		rec.start();
		rec.startTimer();
		// poll waits up to two seconds for the first callback and returns null on timeout, so a
		// timer that never fires fails this equality instead of hanging the test.
		assertEquals(Integer.valueOf(rec.recorder.getMaxAmplitude()), heard.poll(2, TimeUnit.SECONDS));
		rec.stopTimer();
	}

	@Test
	public void recordingStartsOverWhenMaxDurationIsReached() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioRecorder rec = new AudioRecorder("FaceIT.tmp");
		rec.start();
		assertEquals(rec.MaxDuration, shadowOf(rec.recorder).getMaxDuration());
		// Fires the info listener the recorder registered, as the platform would when the duration
		// cap checked above is hit; idling the main looper then runs any work posted in response
		// before the state is read.
		shadowOf(rec.recorder).getInfoListener().onInfo(rec.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec.recorder).getState());
	}

	@Test
	public void startWithoutSdCardThrows()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AudioRecorder rec = new AudioRecorder("FaceIT");
		// The method reference lets assertThrows catch the checked IOException, and the message
		// must contain the storage state string.
		IOException e = assertThrows(IOException.class, rec::start);
		assertTrue(e.getMessage().contains(Environment.MEDIA_REMOVED));
	}

	@Test
	public void stopDeletesTheTempFile() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioRecorder rec = new AudioRecorder("FaceIT.tmp");
		rec.start();
		File tmp = new File(rec.path);
		// createNewFile returns true only if nothing existed at that path yet; the test creates
		// the file itself so stop has something to delete.
		assertTrue(tmp.createNewFile());
		rec.stop();
		assertFalse(tmp.exists());
	}
}
