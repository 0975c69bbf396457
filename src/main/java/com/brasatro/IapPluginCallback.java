package com.brasatro;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the library's responses to the Unity game object that IapPlugin.init named.
 */
public class IapPluginCallback {
	private static final String callbackMethod = "responseFromLibrary";
	private final String gameObject;

	public IapPluginCallback(String gameObject) {
		this.gameObject = gameObject;
	}

	public void responseFromLibrary(String response) {
		UnityPlayer.UnitySendMessage(gameObject, callbackMethod, response);
	}
}
