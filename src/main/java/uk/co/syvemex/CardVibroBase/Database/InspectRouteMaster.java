/*
 * Row holder for InspectRouteMaster; a zero GroupID means unsaved, so the helper inserts it.
 */
package uk.co.syvemex.CardVibroBase.Database;

/*
 * Inspection Route Master Data Object
 */
public class InspectRouteMaster {

	public Long	 GroupID;
	public Long  RouteNo;
	public String PointID;
	
	public InspectRouteMaster()
	{
		GroupID = 0L;
		RouteNo = 0L;
		PointID = "";
	}
}
