package com.lorbelia.api.geo.model;

/**
 * One corner of a geo zone.
 */
public class GeoVertex {
	public double latitude;
	public double longitude;

	public GeoVertex() {
	}

	public GeoVertex(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
