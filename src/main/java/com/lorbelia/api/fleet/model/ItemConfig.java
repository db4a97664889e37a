/*
 * Item configuration holding identity, tokens and tracking flags, plus a five-digit PIN derived
 * from an item id.
 */
package com.lorbelia.api.fleet.model;

import com.lorbelia.api.token.model.Token;

import java.util.Locale;

public class ItemConfig {
	public static final int sPIN_LENGTH = 5;

	public String id;
	public String displayName;
	public String avatarId;
	public String geoId;
	public String sessionToken;
	public Token geoToken;
	public boolean geoTrackingEnabled;
	public boolean alarmEnabled;

	/***
	 * Get PIN for this item id.
	 */
	public String getPin() {
		return getPin(this.id);
	}

	/***
	 * Get PIN for an item id.
	 */
	public static String getPin(String id) {
		// 10^5 is 100000, so the remainder falls in 0 to 99999.
		int range = (int) Math.pow(10, ItemConfig.sPIN_LENGTH);
		// The width 5 in "%05d" is written separately from sPIN_LENGTH, and pads short values,
		// e.g. 42 becomes "00042".
		return String.format(Locale.ENGLISH, "%05d", Math.abs(ItemConfig.hashCode(id)) % range);
	}

	/**
	 * Produces the same value as String.hashCode, with int overflow wrapping.
	 */
	private static int hashCode(String string) {
		int val = 0;
		int length = string.length();
		char chars[] = string.toCharArray();

		for (int i = 0; i < length; i++) {
			val = 31 * val + chars[i];
		}

		return val;
	}
}
