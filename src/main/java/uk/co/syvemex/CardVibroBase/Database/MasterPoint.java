package uk.co.syvemex.CardVibroBase.Database;

public class MasterPoint
{
	/**
	 * PointID 0 marks an unsaved point. The five memo fields hold label IDs, and 0 is their
	 * default.
	 */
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
		PointID = (long)0;
		PointName = "";
		Editable = true;
		PointNo  = "";
		MachineID = (long)0;
		Direction = "";
		PointMemo1_Label = (long)0;
		PointMemo2_Label = (long)0;
		PointMemo3_Label = (long)0;
		PointMemo4_Label = (long)0;
		PointMemo5_Label = (long)0;
		BmpFile = "";
	}
}
