/*
 * Holds one plant row: ID 0, an empty name and editable by default.
 */
package uk.co.syvemex.CardVibroBase.Database;

public class MasterPlant
{
	public Long PlantID;
	public String PlantName;
	public Boolean Editable;
	
	public MasterPlant()
	{
		PlantID = 0L;
		PlantName = "";
		Editable = true;
	}
}
