/*
 * Plain row holder for the DatabaseVersion table; a new one has VersionID 0, so saving it through
 * its helper inserts a row.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

/*
 * Database Version Data Object
 */
public class DatabaseVersion {
	public Long		VersionID;
	public Date		DateTime;
	public String	Version;
	public String	Remark;

	public DatabaseVersion()
	{
		VersionID = 0L;
		DateTime = new Date();
		Version = "";
		Remark = "";
	}	
}
