/*
 * Shows a splash layout for two seconds and then launches the face activity. A one-shot Timer
 * fires on its own thread and hands the launch to a main-thread handler, which starts
 * FaceITActivity for a result. isNeedCancel records that the launch happened, so returning to the
 * splash or getting the result finishes it instead of showing it again.
 */
package com.caltario.cekup.FaceIt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class splash extends Activity
{

	Context mCtx;
	Handler mHandler;
	boolean isNeedCancel = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		mCtx = this;
		mHandler = new Handler();
		setContentView(R.layout.main);
		CancelLogo = new Timer(false);
		// Runs once, 2000 ms after creation, on the timer's thread.
		CancelLogo.schedule(splashTimerTask, 2000);

	}

	@Override
	protected void onRestart()
	{
		// Once the face activity has been launched, coming back to the splash closes it.
		if (isNeedCancel)
		{
			this.finish();
		}
		super.onRestart();
	}

	TimerTask splashTimerTask = new TimerTask()
	{
		public void run()
		{
			// Posted to the handler created in onCreate, so the activity is started on the main
			// thread rather than the timer thread.
			mHandler.post(new Runnable() {
				public void run()
				{
					isNeedCancel = true;
					Intent mainMenu = new Intent(mCtx, FaceITActivity.class);
					startActivityForResult(mainMenu, 0); // Start program menu
				}
			});
		}
	};

	Timer CancelLogo;

	protected void onDestroy()
	{
		// Cancelling here stops a pending launch if the splash is destroyed before two seconds
		// pass.
		CancelLogo.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		if (isNeedCancel)
		{
			this.finish();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Finishing when the face activity returns means Back does not land on the splash.
		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
