/*
 * Selects a serial or TCP link; codes are positions, Serial 0 and TCP 1.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public enum LinkType { Serial, TCP; 
  public int getValue(){	return this.ordinal(); } 
  public static LinkType forValue(int value) { return values()[value]; }
 }
