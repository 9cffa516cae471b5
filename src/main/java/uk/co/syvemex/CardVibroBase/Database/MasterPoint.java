/*
 * Holds one measuring point row. Its defaults (ID 0, empty strings, editable) keep every field
 * non-null for the helper that writes it.
 */
package uk.co.syvemex.CardVibroBase.Database;

public class MasterPoint
{
	public Long PointID;
	public String PointName;
	public Boolean Editable;
	public String PointNo;
	public Long MachineID;
	public String Direction;
	public Long PointMemo1_Label;
	public Long PointMemo2_Label;
	public Long PointMemo3_Label;
	public Long PointMemo4_Label;
	public Long PointMemo5_Label;
	public String BmpFile;
	
			
	public MasterPoint()
	{
		PointID = 0L;
		PointName = "";
		Editable = true;
		PointNo  = "";
		MachineID = 0L;
		Direction = "";
		// The five memo label slots are Long values that all start at 0.
		PointMemo1_Label = 0L;
		PointMemo2_Label = 0L;
		PointMemo3_Label = 0L;
		PointMemo4_Label = 0L;
		PointMemo5_Label = 0L;
		BmpFile = "";
	}
}
