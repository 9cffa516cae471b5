package uk.co.syvemex.CardVibroBase.Database;

/*
 * Master Machine Memo Data Object
 */
public class MasterMemoMachine {
	public Long MachineMemoLabelID;
	public String MemoLabel;
	
	public MasterMemoMachine()
	{
		// An ID of 0 marks a label not yet stored.
		MachineMemoLabelID = 0L;
		MemoLabel = "";
	}
}
