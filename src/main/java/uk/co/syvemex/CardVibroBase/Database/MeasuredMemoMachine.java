/*
 * Plain record for one MeasuredMemoMachine row: a key, a MachineID, a timestamp and six memo
 * strings, all given non-null defaults by the constructor.
 */
package uk.co.syvemex.CardVibroBase.Database;

import java.util.Date;

public class MeasuredMemoMachine
{
	public Long   MachineMemoID;
	public Long   MachineID;
	public Date	  DateTime;
	public String Memo1;
	public String Memo2;
	public String Memo3;
	public String Memo4;
	public String Memo5;
	public String Memo6;

	public MeasuredMemoMachine()
	{
		MachineMemoID = 0L;
		MachineID = 0L;
		DateTime = new Date();
		Memo1 = "";
		Memo2 = "";
		Memo3 = "";
		Memo4 = "";
		Memo5 = "";
		Memo6 = "";
	}
}
