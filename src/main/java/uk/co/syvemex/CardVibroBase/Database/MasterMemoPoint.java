/*
 * Holds one point memo label row, with ID 0 and empty text by default.
 */
package uk.co.syvemex.CardVibroBase.Database;

public class MasterMemoPoint
{
	public Long PointMemoLabelID;
	public String MemoLabel;

	public MasterMemoPoint()
	{
		PointMemoLabelID = 0L;
		MemoLabel = "";
	}
}
