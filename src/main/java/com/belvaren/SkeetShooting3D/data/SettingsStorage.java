/*
 * Persists game settings and the last round's counts in the app's private SharedPreferences. Each
 * setter commits immediately and synchronously, so the value is on disk when the setter returns.
 * Each getter supplies a fixed default when its key was never written.
 */
package com.belvaren.SkeetShooting3D.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStorage
{
	private static final String PREFS_FILE_NAME = "global_settings";
	private static final String GAME_MODE_KEY = "gamemode";
	private static final String SOUND_LEVEL_KEY = "soundlevel";
	private static final String QUALITY_LEVEL_KEY = "qualitylevel";

	private static final String POINTS_COUNT_KEY 	= "pointscount";
	private static final String AMMO_COUNT_KEY 	= "ammocount";
	private static final String CLAY_COUNT_KEY 	= "claycount";
	
	private static final String SKIP_UNITY_KEY = "skipunitykey";
	
	private SharedPreferences mPreferences;
	
	public SettingsStorage(Context context)
	{
		// The preference file is named by getPackageName(), so every SettingsStorage instance in
		// the app reads and writes the same store.
		mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}	
	
	public void setGameMode(int mode)
	{
		mPreferences.edit().putInt(GAME_MODE_KEY, mode).commit();
	}
	
	/**
	 * Defaults are game mode 0, sound level 50 and quality level 3; the three counts default to 0
	 * and the skip flag defaults to false.
	 */
	public int getGameMode()
	{
		return mPreferences.getInt(GAME_MODE_KEY, 0);	
	}
	
	public void setSoundLevel(int level)
	{
		mPreferences.edit().putInt(SOUND_LEVEL_KEY, level).commit();
	}
	
	public int getSoundlevel()
	{
		return mPreferences.getInt(SOUND_LEVEL_KEY, 50);	
	}
	
	public void setQualityLevel(int level)
	{
		mPreferences.edit().putInt(QUALITY_LEVEL_KEY, level).commit();
	}
	
	public int getQualityLevel()
	{
		return mPreferences.getInt(QUALITY_LEVEL_KEY, 3);	
	}
	
	public void setSkipUnityFlag(boolean value)
	{
		mPreferences.edit().putBoolean(SKIP_UNITY_KEY, value).commit();
	}
	
	public boolean getSkipUnityFlag()
	{
		return mPreferences.getBoolean(SKIP_UNITY_KEY, false);	
	}	
	
	/**
	 * All three counts go through one editor and one commit, so they are written together rather
	 * than in three separate commits.
	 */
	public void saveResult(int ammoCount, int pointsCount, int clayCount)
	{
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt(AMMO_COUNT_KEY, ammoCount);
		edit.putInt(POINTS_COUNT_KEY, pointsCount);
		edit.putInt(CLAY_COUNT_KEY, clayCount);
		edit.commit();
	}
	
	public int getAmmoCount()
	{
		return mPreferences.getInt(AMMO_COUNT_KEY, 0);	
	}
	
	public int getPointsCount()
	{
		return mPreferences.getInt(POINTS_COUNT_KEY, 0);	
	}
	
	public int getClayCount()
	{
		return mPreferences.getInt(CLAY_COUNT_KEY, 0);	
	}	
}
