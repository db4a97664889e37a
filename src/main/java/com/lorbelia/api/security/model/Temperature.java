/*
 * In and out sensor readings plus a set temperature, all floats.
 */
package com.lorbelia.api.security.model;

public class Temperature {

  public float InSensor;
  public float OutSensor;
  public float SetTemperature;

}
