/*
 * Checks the splash screen's full cycle: it shows the splash drawable as its first content view,
 * starts FaceITActivity for a result only after about two seconds, and finishes once that activity
 * returns a result.
 */
package com.caltario.cekup.FaceIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Test
	public void showsSplashThenFaceAfterTwoSecondsAndClosesWhenFaceReturns() throws Exception
	{
		splash activity = Robolectric.buildActivity(splash.class).setup().get();
		ImageView logo = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// Idling straight away shows the handoff is delayed, since nothing has been started for a
		// result yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FaceITActivity.class.getName(), face.intent.getComponent().getClassName());
		assertFalse(activity.isFinishing());

		// Delivering RESULT_CANCELED back through the shadow, as happens when FaceITActivity
		// closes, must make the splash finish.
		shadowOf(activity).receiveResult(face.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
