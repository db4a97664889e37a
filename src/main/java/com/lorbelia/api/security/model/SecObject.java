/*
 * Mutable record for one secured object, with contact strings defaulting to empty, lists of zones
 * and partitions, and an optional location. getZoneName resolves a zone id to its name.
 */
package com.lorbelia.api.security.model;

import java.util.ArrayList;

public class SecObject {

	public static class Zone {
		public int Id;
		public String Name;
	}

	public static class Partition {
		public int Id;
		public String Name;
	}

    public int Id;
	public String Name = "";
	public String Address = "";
	public String Phone = "";
	public String ManagerPhone = "";
	public String Description = "";
	public boolean IsAlert;

	public boolean ProtectionMode;

	public ArrayList<Zone> Zones = new ArrayList<>();
	public ArrayList<Partition> Partitions = new ArrayList<>();

	public boolean IsServiced;
	public GeoLocation Location;

	/**
	 * Equality and the hash rest on Id alone; names, zones and the other fields are ignored.
	 */
	@SuppressWarnings("NullableProblems")
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SecObject)) {
			return false;
		}
		if (o == this) {
			return true;
		}
		SecObject so = (SecObject) o;
		return Id == so.Id;
	}

	@Override
	public int hashCode() {
		return Id;
	}

  
  /**
   * Returns the Name of the first zone whose Id matches, or an empty string when none does. A
   * matching zone whose Name is null yields null.
   */
  public String getZoneName(int zoneId) {
  	for (Zone z : Zones) {
  	  if (z.Id == zoneId) {
  	  	return z.Name;
      }
    }
  	return "";
  }

	@Override
	public String toString() {
		return Name;
	}
	
}
