/*
 * Plain public-field holder for one event: a UTC timestamp plus integer codes.
 */
package com.lorbelia.api.security.model;

import java.util.Date;

public class Event {

	public Date DateTimeUtc;
	public int Partition;
	public int Zone;
	public int Code;
	public int Q;
	public int MT;
	public int ObjectId;

}
