/*
 * Callback that receives the recorder's peak amplitude each time the polling timer fires.
 */
package com.caltario.cekup.FaceIt;

public interface MaxAmplitudeListener
{
	public void onAmplitudeListen(int amp);
}
