/*
 * Holds one overall measurement row: the point and pickup used, range, time constant, averaging
 * and remark settings, two single-measurement values and seven result groups. Every field starts
 * at zero or empty, and DateTime starts at the moment of construction.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredDataOA
{
	public Long OADataID;
	public Date DateTime;
	public Long PointID;
	public Long PickupTypeID;
	public Float PickupSensitivity;
	public Long UnitSetting;
	public String Range;
	public Float TimeConst;
	public String Average;
	public Long AverageTimes;
	public String Remark;
	public Long SingleMeas;
	public Long SingleMode;
	/**
	 * Seven groups (A, V, D and E1 to E4), each with Rms, Peak and Cf, make 21 Float results.
	 */
	public Float A_Rms;
	public Float A_Peak;
	public Float A_Cf;
	public Float V_Rms;
	public Float V_Peak;
	public Float V_Cf;
	public Float D_Rms;
	public Float D_Peak;
	public Float D_Cf;
	public Float E1_Rms;
	public Float E1_Peak;
	public Float E1_Cf;
	public Float E2_Rms;
	public Float E2_Peak;
	public Float E2_Cf;
	public Float E3_Rms;
	public Float E3_Peak;
	public Float E3_Cf;
	public Float E4_Rms;
	public Float E4_Peak;
	public Float E4_Cf;
	
	public MeasuredDataOA()
	{
		// Every key and count starts at 0L and every string starts empty, so no field is null.
		OADataID = 0L;
		DateTime = new Date();
		PointID = 0L;
		PickupTypeID = 0L;
		PickupSensitivity = 0f;
		UnitSetting = 0L;
		Range = "";
		TimeConst = 0f;
		Average = "";
 		AverageTimes = 0L;
		Remark = "";
 		SingleMeas = 0L;
 		SingleMode = 0L;
 		A_Rms = 0f;
		A_Peak = 0f;
		A_Cf = 0f;
		V_Rms = 0f;
		V_Peak = 0f;
		V_Cf = 0f;
		D_Rms = 0f;
		D_Peak = 0f;
		D_Cf = 0f;
 		E1_Rms = 0f;
 		E1_Peak = 0f;
  		E1_Cf = 0f;
 		E2_Rms = 0f;
 		E2_Peak = 0f;
  		E2_Cf = 0f;
 		E3_Rms = 0f;
 		E3_Peak = 0f;
  		E3_Cf = 0f;
 		E4_Rms = 0f;
 		E4_Peak = 0f;
  		E4_Cf = 0f;
	}
}
