/*
 * Mutable coordinate value with a required latitude and longitude plus optional, nullable readings
 * such as accuracy, altitude, speed, time and bearing. Six of the seven setters return this so
 * calls can be chained; setBearing returns nothing. equals compares every field, hashCode leaves
 * out provider, and toString shows only the two coordinates.
 */
package com.lorbelia.api.security.model;

import java.util.Objects;

public class GeoLocation {

  public String provider;
  
  protected double latitude;
  protected double longitude;
  protected Float accuracy;
  protected Double altitude;
  protected Float speed;
  protected Long time;
  protected Float bearing;

  public GeoLocation(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // instanceof also rejects null, so equals(null) returns false.
    if (!(o instanceof GeoLocation)) return false;

    // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0 for the
    // coordinates.
    GeoLocation that = (GeoLocation) o;

    //noinspection SimplifiableIfStatement
    if (Double.compare(that.latitude, latitude) != 0) return false;
    if (Double.compare(that.longitude, longitude) != 0) return false;
    // Objects.equals treats two null readings as equal, so locations missing the same optional
    // fields can still match.
    if (!Objects.equals(accuracy, that.accuracy)) return false;
    if (!Objects.equals(altitude, that.altitude)) return false;
    if (!Objects.equals(speed, that.speed)) return false;
    if (!Objects.equals(time, that.time)) return false;
    if (!Objects.equals(provider, that.provider)) return false;
    return Objects.equals(bearing, that.bearing);
  }

  public Float getAccuracy() {
    return accuracy;
  }

  public Double getAltitude() {
    return altitude;
  }

  public Float getBearing() {
    return bearing;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public Float getSpeed() {
    return speed;
  }

  public Long getTime() {
    return time;
  }

  @Override
  public int hashCode() {
    // Each double is folded to an int by XOR of its high and low 32 bits, as Double.hashCode does.
    // Each nullable field adds 0 when null, keeping the hash consistent with equals.
    long temp = Double.doubleToLongBits(latitude);
    int result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(longitude);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
    result = 31 * result + (altitude != null ? altitude.hashCode() : 0);
    result = 31 * result + (speed != null ? speed.hashCode() : 0);
    result = 31 * result + (time != null ? time.hashCode() : 0);
    result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
    return result;
  }

  /**
   * The range check is inclusive: latitude 90.0 with longitude -180.0 passes, while latitude 90.5
   * fails. NaN fails every comparison, so it is invalid.
   */
  public boolean isValid() {
    return longitude >= -180.0 && longitude <= 180.0
        && latitude  >=  -90.0 && latitude  <=  90.0;
  }

  public GeoLocation setAccuracy(Float accuracy) {
    this.accuracy = accuracy;
    return this;
  }

  public GeoLocation setAltitude(Double altitude) {
    this.altitude = altitude;
    return this;
  }

  public void setBearing(Float bearing) {
    this.bearing = bearing;
  }

  public GeoLocation setLatitude(double latitude) {
    this.latitude = latitude;
    return this;
  }

  public GeoLocation setLongitude(double longitude) {
    this.longitude = longitude;
    return this;
  }

  public GeoLocation setSpeed(Float speed) {
    this.speed = speed;
    return this;
  }

  public GeoLocation setTime(Long time) {
    this.time = time;
    return this;
  }

  @Override
  public String toString() {
    return "GeoLocation{latitude=" + latitude +
        ", longitude=" + longitude +
        "}";
  }

}
