package com.lorbelia.api.geo.model;

import java.util.Date;

/**
 * The span of time for which positions are stored.
 */
public class DateRange {
	public Date from;
	public Date to;
}
