package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredDataFFT
{
	/**
	 * FFTDataID 0 means unsaved. DateTime defaults to when the object was created, and every other
	 * field starts at zero or an empty string.
	 */
	public Long FFTDataID;
	public Date DateTime;
	public Long PointID;
	public Long PickupTypeID;
	public Float PickupSensitivity;
	public Long UnitSetting;
	public String Mode;
	public Long Sampling;
	public String Range;
	public Float TimeConst;
	public Float Time;
	public Long Frequency;
	public Long Line;
	public String Average;
	public Long AverageTime;
	public Long WindowType;
	public String Trigger;
	public Long TriggerLevel;
	public Long TriggerDelay;
	public String Remark;
	public String Folder_File;
	
	public MeasuredDataFFT()
	{
		
		FFTDataID = (long)0; 
		DateTime = new Date();
		PointID = (long)0;
		PickupTypeID = (long)0;
		PickupSensitivity = (float)0;
		UnitSetting = (long)0;
		Mode = "";
		Sampling = (long)0;
		Range = "";
		TimeConst = (float)0;
		Time = (float)0;
		Frequency = (long)0;
		Line = (long)0;
		Average = "";
		AverageTime = (long)0;
		WindowType = (long)0;
		Trigger = "";
		TriggerLevel = (long)0;
		TriggerDelay = (long)0;
		Remark = "";
		Folder_File = "";
	}
}
