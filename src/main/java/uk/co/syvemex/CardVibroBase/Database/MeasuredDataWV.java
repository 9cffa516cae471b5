/*
 * Plain record for one row of the MeasuredDataWV table, whose public fields MeasuredDataWVHelper
 * reads and writes column by column. The constructor gives every field a non-null default, so no
 * field starts out null.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredDataWV
{
	public Long	WVDataID;
	public Date DateTime;
	public Long	PointID;
	public Long	PickupTypeID;
	public Float	PickupSensitivity;
	public Long UnitSetting;
	public String Mode;
	public Long Sampling;
	public Long MemSamplingNum;
	public String Range;
	public Float TimeConst;
	public Float Time;
	public String Trigger;
	public Long TriggerLevel;
	public Long TriggerDelay;
	public String Remark;
	public String Folder_File;
	/**
	 * This keeps its default of 1 when the helper reads rows under WMV, because no DataVersion
	 * column is read there.
	 */
	public int DataVersion;


	public MeasuredDataWV()
	{
		WVDataID = 0L;
		DateTime = new Date();
		PointID = 0L;
		PickupTypeID=0L;
		PickupSensitivity = 0F;
		UnitSetting = 0L;
		Mode = "";
		Sampling = 0L;
		MemSamplingNum = 0L;
		Range = "";
		TimeConst = 0F;
		Time = 0F;
		Trigger = "";
		TriggerLevel = 0L;
		TriggerDelay = 0L;
		Remark = "";
		Folder_File = "";
		DataVersion = 1;
	}
}
