package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredDataOA
{
	/**
	 * OADataID 0 marks a record that has not been saved. DateTime defaults to when the object was
	 * built.
	 */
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
	 * Each of the groups A, V, D and E1 to E4 holds three values: Rms, Peak and Cf. All of them
	 * start at 0.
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
		OADataID = (long)0;
		DateTime = new Date();
		PointID = (long)0;
		PickupTypeID = (long)0;
		PickupSensitivity = (float)0;
		UnitSetting = (long)0;
		Range = "";
		TimeConst = (float)0;
		Average = "";
 		AverageTimes = (long)0;
		Remark = "";
 		SingleMeas = (long)0;
 		SingleMode = (long)0;
 		A_Rms = (float)0;
		A_Peak = (float)0;
		A_Cf = (float)0;
		V_Rms = (float)0;
		V_Peak = (float)0;
		V_Cf = (float)0;
		D_Rms = (float)0;
		D_Peak = (float)0;
		D_Cf = (float)0;
 		E1_Rms = (float)0;
 		E1_Peak = (float)0;
  		E1_Cf = (float)0;
 		E2_Rms = (float)0;
 		E2_Peak = (float)0;
  		E2_Cf = (float)0;
 		E3_Rms = (float)0;
 		E3_Peak = (float)0;
  		E3_Cf = (float)0;
 		E4_Rms = (float)0;
 		E4_Peak = (float)0;
  		E4_Cf = (float)0;
	}
}
