/*
 * Plain record for one MeasuredMemoPoint row: a key, a PointID, a timestamp and six memo strings,
 * each set to a non-null default by the constructor.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredMemoPoint
{
	public Long   PointMemoID;
	public Long   PointID;
	public Date	  DateTime;
	public String Memo1;
	public String Memo2;
	public String Memo3;
	public String Memo4;
	public String Memo5;
	public String Memo6;

	public MeasuredMemoPoint()
	{
		PointMemoID = 0L;
		PointID = 0L;
		DateTime = new Date();
		Memo1 = "";
		Memo2 = "";
		Memo3 = "";
		Memo4 = "";
		Memo5 = "";
		Memo6 = "";
	}
}
