package com.lorbelia.api.geo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named polygon on the map.
 */
public class GeoZone {
	public String id;
	public String name;
	public String metadata;
	public List<GeoVertex> vertexes = new ArrayList<>();
}
