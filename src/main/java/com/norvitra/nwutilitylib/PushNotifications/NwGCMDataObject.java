package com.norvitra.nwutilitylib.PushNotifications;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the push server is told about this install: the GCM sender, the push server and the game
 * it registers with, the GCM token and the one it replaces, the player and the game's data. The
 * device's own values are read from the system each time they are asked for.
 */
public class NwGCMDataObject {
	private String senderId;
	private String serverAddress;
	private String gameId;
	private String token;
	private String oldToken;
	private long userId;
	private String gameData;

	public NwGCMDataObject() {}

	public NwGCMDataObject(String senderId, String serverAddress, String gameId) {
		this.senderId = senderId;
		this.serverAddress = serverAddress;
		this.gameId = gameId;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public String getGameId() {
		return gameId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOldToken() {
		return oldToken;
	}

	public void setOldToken(String oldToken) {
		this.oldToken = oldToken;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getGameData() {
		return gameData;
	}

	public void setGameData(String gameData) {
		this.gameData = gameData;
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getPlatform() {
		return "android";
	}

	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
