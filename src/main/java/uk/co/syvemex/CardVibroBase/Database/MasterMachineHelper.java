/*
 * Maps MasterMachine objects to and from the MasterMachine table through HelperBase, keyed on
 * MachineID. Beyond the usual mapping, it rebuilds a machine's PointIDs blob from the MasterPoint
 * rows that carry its MachineID and saves the machine again. It also supplies ID/name pairs so
 * HelperBase can build lists of machines.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MasterMachineHelper extends HelperBase {
	public MasterMachineHelper()
	{
	}
	
	public MasterMachine[] getMany(String AWhere)
	{
		return (MasterMachine[]) _getMany(AWhere);
	}
	
	public MasterMachine get(Long rowId)
	{
		return (MasterMachine) _get( rowId );
	}	

	protected String getTableName() {
		return "MasterMachine";
	}

	protected String getKeyFieldName() {
		return "MachineID";
	}

	protected String[] getFields() {
		// The memo label column names contain spaces, so they are double-quoted here and in
		// setContentValues to keep each one a single SQL identifier.
		return new String[] {	"MachineID", "MachineName", "MachineNo", "PlantID",
								"\"MachineMemo1 Label\"", "\"MachineMemo2 Label\"",
								"\"MachineMemo3 Label\"", "\"MachineMemo4 Label\"",
								"\"MachineMemo5 Label\"", "PointIDs", "Editable" };
	}

	@Override
	protected Object[] newDataArray(int length) {
		return new MasterMachine[length];
	}

	@Override
	protected void setContentValues(ContentValues cv, Object obj) {
		MasterMachine AItem = (MasterMachine) obj;
		
		if ( AItem.MachineID == 0 )
			AItem.MachineID = getNextID();
			
		cv.put( "MachineID", AItem.MachineID );
		cv.put( "MachineName", AItem.MachineName );
		cv.put( "MachineNo", AItem.MachineNo );
		cv.put( "PlantID", AItem.PlantID );
		cv.put( "\"MachineMemo1 Label\"", AItem.MachineMemo1_Label );
		cv.put( "\"MachineMemo2 Label\"", AItem.MachineMemo2_Label );
		cv.put( "\"MachineMemo3 Label\"", AItem.MachineMemo3_Label );
		cv.put( "\"MachineMemo4 Label\"", AItem.MachineMemo4_Label );
		cv.put( "\"MachineMemo5 Label\"", AItem.MachineMemo5_Label );
		cv.put( "PointIDs", AItem.PointIDs );
		// Editable is stored as integer 1 or 0; cursorToObject treats only 1 as true.
		cv.put( "Editable", AItem.Editable.booleanValue() ? 1 : 0);
	}

	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException {
		MasterMachine result = new MasterMachine();

		result.MachineID = crsr.getLong(0);
		result.MachineName = crsr.getString(1);
		result.MachineNo = crsr.getString(2);
		result.PlantID = crsr.getLong(3);
		result.MachineMemo1_Label = crsr.getLong(4);
		result.MachineMemo2_Label = crsr.getLong(5);
		result.MachineMemo3_Label = crsr.getLong(6);
		result.MachineMemo4_Label = crsr.getLong(7);
		result.MachineMemo5_Label = crsr.getLong(8);
		result.PointIDs = crsr.getBlob(9);
		result.Editable = (crsr.getLong(10) == 1);
		
		return result;
	}

	@Override
	protected long getKey(Object object) {
		MasterMachine item = (MasterMachine) object;
		return item.MachineID;
	}

	/**
	 * Packs each point's PointID as a 4-byte big-endian int, ByteBuffer's default order, e.g. IDs
	 * 3 and 7 give the bytes 00 00 00 03 00 00 00 07. With no points the blob is emptied. The
	 * result is written back with save, which sets the export flag on success.
	 */
	public void updatePointIDs(Long MachineID) {
		MasterPointHelper pointHelper = new MasterPointHelper(); 
		MasterPoint[] points = pointHelper.getMany("MachineID = " + MachineID);
		MasterMachine machine = get(MachineID);
		
		if (points.length > 0) {

			int[] data = new int[points.length];
			int i = 0;
			for (MasterPoint point : points) {
				data[i++] = point.PointID.intValue();
			}
			
	        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length * 4);
	        // The IntBuffer is a view over byteBuffer, so putting the ints fills the backing byte
	        // array.
	        IntBuffer intBuffer = byteBuffer.asIntBuffer();
	        intBuffer.put(data);
	        machine.PointIDs = byteBuffer.array();
	        
		} else {
			machine.PointIDs = new byte[0];
		}

		save(machine);	
	}
	
	@Override
	protected HMI.StringID getStringID(Object object) {
		MasterMachine item = (MasterMachine) object;
		HMI.StringID result = new HMI.StringID();

		// MachineID and MachineName become the ID and text of a list entry.
		result.ID = item.MachineID;
		result.Text = item.MachineName;
		
		return result;
	}
	
}
