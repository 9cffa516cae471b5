/*
 * Status snapshot built fresh on every AccessHandler tick and handed to
 * AccessHandlerListener.onStateChange on the handler's thread. Percentages, over-range, battery,
 * charging and firmware are filled only while the link is up. Acquisition time and elapsed are set
 * only when the device state changes into a receive or scaling state, and otherwise stay zero.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public class AccessHandlerDto {
	private int acquisitionPercent = 0;
	private int deliveryPercent = 0;
	private boolean isOverRange=false;
	/**
	 * Holds a ColourName value chosen from the battery level or link loss.
	 */
	private int textColor=0;
	/**
	 * Set to -1 when AccessHandler shuts the device down for a low reading.
	 */
	private double batteryLevel = 0;
	private boolean isBatteryCharging = false;
	private int firmwareVersion = 0;
	private long acquisitionTimeMS;
	private long elapsed;
	
	public int getAcquisitionPercent() {
		return acquisitionPercent;
	}
	public void setAcquisitionPercent(int value) {
		acquisitionPercent = value;
	}
	public int getDeliveryPercent() {
		return deliveryPercent;
	}
	public void setDeliveryPercent(int value) {
		deliveryPercent = value;
	}
	public boolean getIsOverRange() {
		return isOverRange;
	}
	public void setIsOverRange(boolean value) {
		isOverRange = value;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int value) {
		textColor = value;
	}
	public double getBatteryLevel() {
		return batteryLevel;
	}
	public void setBatteryLevel(double value) {
		batteryLevel = value;
	}
	public boolean getIsBatteryCharging() {
		return isBatteryCharging;
	}
	public void setIsBatteryCharging(boolean value) {
		isBatteryCharging = value;
	}
	public int getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(int value) {
		firmwareVersion = value;
	}
	public long getAcquisitionTimeMS() {
		return acquisitionTimeMS;
	}
	public void setAcquisitionTimeMS(long value) {
		acquisitionTimeMS = value;
	}
	public long getElapsed() {
		return elapsed;
	}
	public void setElapsed(long value) {
		elapsed = value;
	}
}
