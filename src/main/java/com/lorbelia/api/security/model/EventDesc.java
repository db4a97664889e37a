/*
 * Serializable public-field record describing an event type by id, name and flags.
 */
package com.lorbelia.api.security.model;

import java.io.Serializable;

public class EventDesc implements Serializable {

	public int Id;
	public String Name;
	public int FQ;
	public Boolean Notification;
	public Boolean Alarm;
	
}
