package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer, which the game provides at run time. It only
 * prints what the plug-in sends to a game object.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println(gameObject + " " + method + " " + message);
	}
}
