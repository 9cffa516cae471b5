/*
 * Maps MasterMemoMachine objects to and from the MasterMemoMachine table by giving HelperBase the
 * table name, key column, column list, a typed array factory and the two row conversions. Writes
 * pass through setContentValues and reads through cursorToObject. getStringID pairs the ID with
 * the memo label text. The cast in getMany works only if the base builds its array through
 * newDataArray and not as a plain Object[].
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MasterMemoMachineHelper extends HelperBase
{
	public MasterMemoMachine[] getMany(String where)
	{
		return (MasterMemoMachine[])_getMany(where);
	}
	
	public MasterMemoMachine get(Long rowId)
	{
		return (MasterMemoMachine)_get(rowId);
	}
	
	@Override
	protected String getTableName(){ return "MasterMemoMachine"; }
	
	@Override
	protected String getKeyFieldName() { return "MachineMemoLabelID"; }
	
	@Override
	protected String[] getFields()
	{
		return new String[] { "MachineMemoLabelID","MemoLabel" };
	}
	
	@Override
	protected Object[] newDataArray(int length)
	{
		return new MasterMemoMachine[length];
	}
	
	@Override
	protected void setContentValues(ContentValues cv, Object obj)
	{
		MasterMemoMachine AItem = (MasterMemoMachine)obj;
		// An ID of 0 marks a new item, which gets getNextID() before the write. The object itself
		// is updated, so the caller holds the assigned key afterwards. The field must not be null,
		// because the comparison unboxes it.
		if(AItem.MachineMemoLabelID == 0) AItem.MachineMemoLabelID = getNextID();
		cv.put("MachineMemoLabelID",AItem.MachineMemoLabelID);
		cv.put("MemoLabel",AItem.MemoLabel);
		
	}
	
	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MasterMemoMachine result = new MasterMemoMachine();
		int col = 0;
		// Columns are read by position from 0, so the cursor must follow the getFields order: the
		// ID at index 0 and the label at index 1.
		result.MachineMemoLabelID = crsr.getLong(col++);
		result.MemoLabel = crsr.getString(col++);
		return result;
	}
	
	@Override
	protected long getKey(Object object)
	{
		MasterMemoMachine item = (MasterMemoMachine)object;
		return item.MachineMemoLabelID;
	}

	@Override
	protected HMI.StringID getStringID(Object object)
	{
		MasterMemoMachine item = (MasterMemoMachine)object;
		HMI.StringID result = new HMI.StringID();
		result.ID = item.MachineMemoLabelID;
		result.Text = item.MemoLabel;
		return result;
	}
}
