/*
 * Runs the app's real launch path once and prints what is on screen instead of asserting anything.
 * It resolves the launcher intent from the package manager, builds that activity, waits past the
 * splash delay, then builds whichever activity the splash started and prints its frame resource
 * name and recording path.
 */
package com.caltario.cekup.FaceIt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts FaceIT the way the launcher does, with Robolectric as the Android host:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.caltario.cekup.FaceIt");
		// Loading the class named by the launch intent avoids hard-coding the launcher activity;
		// asSubclass fails at once if that class is not an Activity.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("on screen: " + splash.getLocalClassName());

		// Sleeping just past two seconds of real time and then idling the main looper lets the
		// splash's delayed work run, as in SplashTest.
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		FaceITActivity face = Robolectric.buildActivity(FaceITActivity.class, next).setup().get();
		System.out.println("on screen: " + face.getLocalClassName());
		System.out.println("face frame: " + face.getResources().getResourceEntryName(shadowOf(face.img.getBackground()).getCreatedFromResId()));
		System.out.println("recording: " + shadowOf(face.rec1.recorder).getOutputPath());
	}
}
