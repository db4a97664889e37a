package com.lorbelia.api.geo.model;

/**
 * Time limited alias of a geo object's GEO ID.
 */
public class Alias {
	/**
	 * Real GEO ID to use.
	 */
	public String geoId;

	/**
	 * Start time in milliseconds since January 1, 1970, 00:00:00 UTC
	 */
	public long startTicks;
	/**
	 * Stop time in milliseconds since January 1, 1970, 00:00:00 UTC
	 */
	public long stopTicks;

	public Alias(GeoObject source, long timeoutInMillis) {
		this.geoId = source.geoID;
		this.startTicks = System.currentTimeMillis();
		this.stopTicks = this.startTicks + timeoutInMillis;
	}

	public Alias(GeoObject source, long timeoutInMillis, long startTicks) {
		this.geoId = source.geoID;
		this.startTicks = startTicks;
		this.stopTicks = this.startTicks + timeoutInMillis;
	}
}
