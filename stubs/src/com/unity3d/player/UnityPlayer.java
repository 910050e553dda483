/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project).
 * It keeps the game's current activity and, in place of handing a message to a game
 * object's script, logs it under the tag "Unity" as "<gameObject>.<method>: <message>".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
