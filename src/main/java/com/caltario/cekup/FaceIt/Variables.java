package com.caltario.cekup.FaceIt;

public class Variables
{

	static int randProbability = 50; // enables or disables lips mooving after speaking

	/**
	 * At 2, a level of 15000 above minusSens already reaches the top frame: 15000 * 12 * 2 / 30000
	 * = 12, which is clamped to 11.
	 */
	static double sensitivity = 2;
	static int maxRand = 3;
	static int minusSens = 300;
	static int updateInterval = 20;

	static int fade = 1; // face fade rate ( the lower the slower fade and
												// vice versa
	Variables()
	{
	}

}
