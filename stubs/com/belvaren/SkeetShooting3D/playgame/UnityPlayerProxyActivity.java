/*
 * Stand-in for the Unity player (the game engine, not rebuilt). It shows player_layout, where the
 * engine's view would go, and sizes its banner holder. No round is played here: the engine is what
 * writes the counts (SettingsStorage.saveResult), sets the skip flag and returns to
 * ModeSelectionActivity.
 */
package com.belvaren.SkeetShooting3D.playgame;

import android.app.Activity;
import android.os.Bundle;

import com.belvaren.SkeetShooting3D.common.PublishTools;

public class UnityPlayerProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_layout);
		PublishTools.setupUnityHolder(this);
	}
}
