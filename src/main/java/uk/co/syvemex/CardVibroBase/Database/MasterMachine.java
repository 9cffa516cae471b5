/*
 * Row holder for MasterMachine: a machine's name, number, PlantID, five memo label values, a blob
 * of point IDs and an editable flag. The defaults give ID 0, so saving inserts, with empty point
 * bytes and Editable true.
 */
package uk.co.syvemex.CardVibroBase.Database;

/*
 * Master Machine Data Object
 */
public class MasterMachine {

	public Long    MachineID;
	public String  MachineName;
	public String  MachineNo;
	public Long    PlantID;
	public Long    MachineMemo1_Label;
	public Long    MachineMemo2_Label;
	public Long    MachineMemo3_Label;
	public Long    MachineMemo4_Label;
	public Long    MachineMemo5_Label;
	public byte[]  PointIDs;
	public Boolean Editable;
	
	public MasterMachine()
	{
		MachineID = 0L;
		MachineName = "";
		MachineNo = "";
		PlantID = 0L;
		MachineMemo1_Label = MachineMemo2_Label = MachineMemo3_Label = MachineMemo4_Label = MachineMemo5_Label = 0L;
		PointIDs = new byte[0];
		this.Editable = true;
	}
	
}
