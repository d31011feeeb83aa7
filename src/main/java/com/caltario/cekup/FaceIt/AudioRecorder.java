/*
 * Records microphone audio to a 3GP file on external storage and reports the recorder's peak
 * amplitude to a registered listener from a timer thread. start() configures and starts a
 * MediaRecorder. onInfo restarts it through the handler each time the maximum duration runs out.
 * stop() releases it and deletes the file. The mIsRecording flag gates the timer's polling, so
 * recording is started before startTimer and stopped after stopTimer.
 */
package com.caltario.cekup.FaceIt;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder implements MediaRecorder.OnInfoListener
{

	private Handler handler = new Handler();

	MediaRecorder recorder;
	final String path;

	private MaxAmplitudeListener mListener = null;
	public int MaxDuration = 12000;

	public Timer refreshAmplitude;

	/**
	 * Creates a new audio recording at the given path (relative to root of SD
	 * card).
	 */
	public AudioRecorder(String path)
	{
		// A relative name becomes absolute under the external storage root: "rec" becomes
		// "/rec.3gp", while "FaceIT.tmp" already has a dot and only gains the leading slash.
		this.path = sanitizePath(path);
	}

	private String sanitizePath(String path)
	{
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}
		// A dot anywhere in the path counts as an extension, including one in a directory name.
		if (!path.contains("."))
		{
			path += ".3gp";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
	}

	boolean mIsRecording = false;

	/**
	 * Starts a new recording.
	 */
	public void start() throws IOException
	{
		// stop() nulls the recorder, so a fresh MediaRecorder is built on the next start; after
		// reset() in onInfo the same instance is reused.
		if (recorder == null)
		{
			recorder = new MediaRecorder();
		}

		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED))
		{
			throw new IOException("SD Card is not mounted.  It is " + state + ".");
		}

		// make sure the directory we plan to store the recording in exists
		File directory = new File(path).getParentFile();
		if (!directory.exists() && !directory.mkdirs())
		{
			throw new IOException("Path to file could not be created.");
		}

		// MediaRecorder requires the audio source before the output format, and the format before
		// the encoder and output file.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		// Value is in milliseconds, so the default 12000 ends each segment after 12 s and triggers
		// onInfo.
		recorder.setMaxDuration(MaxDuration);

		recorder.setOnInfoListener(this);

		recorder.prepare();
		recorder.start();
		// getMaxAmplitude reports the peak since its previous call, so this first call makes the
		// timer's first reading cover only audio recorded after start.
		recorder.getMaxAmplitude();
		mIsRecording = true;

	}

	public void onInfo(MediaRecorder mr, int what, int extra)
	{
		// restart the recording when the maximum duration is reached
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
		{
			// Posted to the handler created with this object, so reset and restart run on that
			// thread rather than inside the recorder callback.
			handler.post(new Runnable() {

				public void run()
				{
					// reset returns the recorder to its idle state, so start() can configure the
					// same instance again.
					recorder.reset();
					try
					{
						start();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			});
		}

	}

	public void setAmplitudeListener(MaxAmplitudeListener l)
	{
		mListener = l;
	}

	/**
	 * Stops a recording that has been previously started.
	 */
	public void stop() throws IOException
	{
		// Clearing the flag before release stops the timer task from polling a recorder that is
		// being torn down.
		mIsRecording = false;
		recorder.stop();
		recorder.release();
		recorder = null;

		// The recording is only used for amplitude readings, so the file is removed once stopped.
		new File(path).delete();
	}

	public void startTimer()
	{
		// A cancelled Timer cannot be rescheduled, so each call creates a new one; it fires every
		// updateInterval ms, 20 by default.
		refreshAmplitude = new Timer(false);
		refreshAmplitude.schedule(new refreshAmplitudeTask(), 0, Variables.updateInterval);
	}

	public void stopTimer()
	{
		mIsRecording = false;
		if (refreshAmplitude != null)
		{
			refreshAmplitude.cancel();
		}
	}

	private class refreshAmplitudeTask extends TimerTask
	{

		@Override
		public void run()
		{
			try
			{
				if (mIsRecording)
				{
					if (mListener != null)
					{
						mListener.onAmplitudeListen(recorder.getMaxAmplitude());
					}
				}
			}
			catch (Exception ex)
			{
				// Catching here keeps one failing poll, such as one that finds the recorder
				// already nulled, from ending the Timer thread.
				ex.printStackTrace();
			}
		}

	}
}
