/*
 * Holds one measurement control row with a data number, a timestamp, the measurement kind and
 * mode, and the plant, machine and point names copied as text. Defaults keep every field non-null,
 * and DateTime starts as the moment of construction.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredDataCtrl
{
	public Long DataNo;
	public Date DateTime;
	public String MeasureKind;
	public Long DataID;
	public String Mode;
	public String PlantName;
	public String MachineName;
	public String MachineNo;
	public String PointName;
	public String PointNo;
	public String Direction;
	
	public MeasuredDataCtrl()
	{
		DataNo = 0L ;
		DateTime = new Date();
		MeasureKind = "";
		DataID = 0L;
		Mode = "";
		PlantName = "";
		MachineName = "";
		MachineNo = "";
		PointName = "";
		PointNo = "";
		Direction = "";
	}
}
