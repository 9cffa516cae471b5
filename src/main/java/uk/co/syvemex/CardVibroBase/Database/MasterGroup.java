/*
 * Row holder for MasterGroup; PointID is raw blob bytes, empty by default.
 */
package uk.co.syvemex.CardVibroBase.Database;

/*
 * Master Group Data Object
 */
public class MasterGroup {
	public Long		GroupID;
	public String	GroupName;
	public byte[] 	PointID;
	
	public MasterGroup()
	{
		GroupID = 0L;
		GroupName = "";
		PointID = new byte[0];
	}	
}
