/*
 * Holds one FFT measurement row. It records the point and pickup it came from, acquisition
 * settings such as sampling, range, frequency, line count, averaging, window and trigger, plus a
 * remark and a Folder_File string. All fields start at zero or empty.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredDataFFT
{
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
		
		FFTDataID = 0L; 
		// DateTime defaults to the moment the object is created.
		DateTime = new Date();
		PointID = 0L;
		PickupTypeID = 0L;
		// The Float fields start at 0f and the Long fields at 0L, so no setting is null when
		// written.
		PickupSensitivity = 0f;
		UnitSetting = 0L;
		Mode = "";
		Sampling = 0L;
		Range = "";
		TimeConst = 0f;
		Time = 0f;
		Frequency = 0L;
		Line = 0L;
		Average = "";
		AverageTime = 0L;
		WindowType = 0L;
		Trigger = "";
		TriggerLevel = 0L;
		TriggerDelay = 0L;
		Remark = "";
		Folder_File = "";
	}
}
