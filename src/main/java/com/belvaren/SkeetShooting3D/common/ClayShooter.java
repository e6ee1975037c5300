/*
 * Application subclass that starts the Scoreloop manager once per process, using a key read from
 * string resources, and destroys that manager when the application terminates.
 */
package com.belvaren.SkeetShooting3D.common;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.belvaren.SkeetShooting3D.playgame.R;

public class ClayShooter extends Application
{
	@Override
	public void onCreate()
	{
		//Scoreloop Manager initialization
		ScoreloopManagerSingleton.init(this, getString(R.string.scoreloop_secret));
	}

	@Override
	public void onTerminate()
	{
		ScoreloopManagerSingleton.destroy();
	}
}
