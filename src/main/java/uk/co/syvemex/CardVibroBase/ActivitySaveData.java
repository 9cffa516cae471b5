/*
 * Shows saved measurement records in a multi-select list and lets the user filter, open or delete
 * them. displayListView turns a condition string into MeasuredDataCtrlHelper.getMany rows, wraps
 * each row in a SaveData and puts them in a fresh MyCustomAdapter. The condition comes from the
 * kind checkboxes or from a point chosen on the hierarchy screen. Each row keeps its own selected
 * flag, which row clicks and checkbox taps toggle, and the static selectedCount keeps a rough
 * tally of them. Viewing works only with exactly one selected row and opens the OA or wave screen.
 * Returning from either screen with a Direction of -1 or +1 steps to the neighbouring row.
 * Deleting removes each selected record's detail row and data file, then its control row, and then
 * reloads the list and exports the database.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlant;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrl;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFT;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOA;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWV;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class ActivitySaveData extends ActivityBase {
	/**
	 * Request codes that tell onActivityResult which screen returned: the hierarchy picker, the OA
	 * viewer or the wave viewer.
	 */
	private static final int	SelectPoint	= 1;
	private static final int	ShowOA		= 2;
	private static final int	ShowWave	= 3;

	/**
	 * Static, so every instance of this screen shares one tally. Select all, deselect all, row
	 * toggles and buttonDelete_click change it; buttonView_click counts with a local variable
	 * instead.
	 */
	private static int			selectedCount	= 0;
	private CheckBox			checkBoxOA		= null;
	private CheckBox			checkBoxFFT		= null;
	private CheckBox			checkBoxWVE		= null;

	/**
	 * DataNo of the row last toggled by a row click, or of the row now being deleted; set back to
	 * -1 once deletion ends.
	 */
	private long				selectedDataNo	= -1;
	/**
	 * Adapter position of the single selected row being viewed; -1 means none, and buttonViewAfter
	 * then does nothing.
	 */
	private int					selectedIndex	= -1;

	/**
	 * PointID picked on the hierarchy screen; 0 means no point has been chosen, and
	 * buttonAll_click sets it back to 0.
	 */
	private long				_lastPointID	= 0;

	private MyCustomAdapter		dataAdapter		= null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savedata);
		setMenuState(R.string.SavedDataListTitle);

		checkBoxOA = (CheckBox) findViewById(R.id.SaveDataCheckBoxOA);
		checkBoxFFT = (CheckBox) findViewById(R.id.SaveDataCheckBoxFFT);
		checkBoxWVE = (CheckBox) findViewById(R.id.SaveDataCheckBoxWVE);

		// Loads the list with an empty condition, the same call buttonAll_click makes after
		// clearing every filter.
		displayListView("");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SelectPoint:
			if (resultCode == RESULT_OK) {
				// Retrieve information
				final Bundle extras = data.getExtras();
				// Bundle.getLong returns 0 when the "ID" key is absent, so a missing ID falls
				// through the check below.
				Long pointId = 0L;
				if (extras != null) {
					pointId = extras.getLong("ID");
				}
				// Only a positive ID replaces the remembered point and filters the list; otherwise
				// the current list stays as it is.
				if (pointId > 0) {
					_lastPointID = pointId;
					buttonHierarchyAfter();
				}
			}
			break;

		case ShowOA:
			if (resultCode == RESULT_OK) {
				// Retrieve information
				final Bundle extras = data.getExtras();
				int direction = 0;
				if (extras != null) {
					direction = extras.getInt("Direction");
				}
				// A Direction of 0 means the viewer asked for no step; -1 and +1 move to the
				// previous or next row.
				if (direction != 0) {
					buttonViewAfter(direction);
				}
			}
			break;

		case ShowWave:
			if (resultCode == RESULT_OK) {
				// Retrieve information
				final Bundle extras = data.getExtras();
				int direction = 0;
				if (extras != null) {
					direction = extras.getInt("Direction");
				}
				if (direction != 0) {
					buttonViewAfter(direction);
				}
			}
			break;

		default:
			break;
		}
	}

	public void buttonAll_click(final View view) {
		// Clears both the point filter and the kind filters, so the reload that follows is
		// unfiltered.
		_lastPointID = 0;
		if (checkBoxOA.isChecked())
			checkBoxOA.setChecked(false);
		if (checkBoxFFT.isChecked())
			checkBoxFFT.setChecked(false);
		if (checkBoxWVE.isChecked())
			checkBoxWVE.setChecked(false);
		displayListView("");
	}

	public void buttonHierarchy_click(final View view) {
		// Load point page
		final Intent i = new Intent(getApplicationContext(), ActivityHierarchy.class);
		final Bundle extras = new Bundle();
		// Opens the hierarchy screen on the last chosen point, or else on the first point in the
		// point table.
		if (_lastPointID != 0)
			extras.putLong("ID", _lastPointID);
		else {
			final MasterPointHelper pointHelper = new MasterPointHelper();
			final MasterPoint[] point = pointHelper.getMany("");
			// An empty point table adds no ID.
			if (point.length > 0 && point[0] != null)
				extras.putLong("ID", point[0].PointID);
		}
		i.putExtras(extras);
		// The chosen point returns through onActivityResult with the SelectPoint code.
		startActivityForResult(i, SelectPoint);
	}

	public void buttonFind_click(final View view) {

		// Joins the checked kinds with OR. For example, OA and WVE checked give "MeasureKind = 'O'
		// OR MeasureKind ='W'", and no box checked gives an empty condition. The hierarchy point
		// is not part of this condition.
		String sql = "";
		if (checkBoxOA.isChecked())
			sql = "MeasureKind = 'O'";
		if (checkBoxFFT.isChecked())
			sql += (sql.equals("") ? "" : " OR ") + "MeasureKind ='F'";
		if (checkBoxWVE.isChecked())
			sql += (sql.equals("") ? "" : " OR ") + "MeasureKind ='W'";
		displayListView(sql);
	}

	public void buttonSelectAll_click(final View view) {
		final int itemCount = dataAdapter.getCount();
		for (int index = 0; index < itemCount; index++) {
			final SaveData sd = dataAdapter.getItem(index);
			if (!sd.isSelected())
				sd.setSelected(true);
		}
		// Every row is now selected, so the tally equals the row count.
		selectedCount = itemCount;
		dataAdapter.notifyDataSetChanged();
	}

	public void buttonDeselectAll_click(final View view) {
		final int itemCount = dataAdapter.getCount();
		for (int index = 0; index < itemCount; index++) {
			final SaveData sd = dataAdapter.getItem(index);
			if (sd.isSelected())
				sd.setSelected(false);
		}
		selectedCount = 0;
		dataAdapter.notifyDataSetChanged();
	}

	public void buttonView_click(final View view) {
		// If 1 and only 1 data be selected, jump to detail data screen.
		final int itemCount = dataAdapter.getCount();
		// This local shadows the static field, so this count leaves the shared tally unchanged.
		int selectedCount = 0;
		selectedIndex = -1;
		for (int index = 0; index < itemCount; index++) {
			final SaveData sd = dataAdapter.getItem(index);
			if (sd.isSelected()) {
				selectedCount++;
				// selectedIndex survives only while exactly one selected row has been met. With
				// rows 2 and 5 selected, it is 2 after the first match and -1 after the second,
				// and the count of 2 then shows the multi-selection toast.
				if (selectedCount == 1)
					selectedIndex = index;
				else
					selectedIndex = -1;
			}
		}
		if (selectedCount == 1) {
			// -2 matches neither step case in buttonViewAfter, so the selected row opens without
			// moving.
			buttonViewAfter(-2);
		} else if (selectedCount != 0) {
			Toast.makeText(getBaseContext(), getString(R.string.SaveDataToastMultiSelected), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.SaveDataToastNoSelected), Toast.LENGTH_SHORT).show();
		}
	}

	public void buttonDelete_click(final View view) {

		// If 1 or more data be selected, ask before deleting them.
		final int itemCount = dataAdapter.getCount();
		// Recounts the shared tally from the rows' own flags before it decides whether to ask.
		selectedCount = 0;
		for (int index = 0; index < itemCount; index++) {
			final SaveData sd = dataAdapter.getItem(index);
			if (sd.isSelected()) {
				selectedCount++;
			}
		}

		if (selectedCount != 0) {
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(getString(R.string.SaveDataDeleteDialogTitle));
			alert.setMessage(getString(R.string.SaveDataDeleteDialogMessage));

			// Result = YES ...
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.SaveDataDeleteDialogPositiveButtonLabel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// Only the positive button deletes; the negative button just closes
							// the dialog.
							deleteProcess();
						}
					});

			// Result = NO ...
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.SaveDataDeleteDialogNegativeButtonLabel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {

						}
					});
			alert.show();
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.SaveDataToastDeleteNoSelect), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void buttonBack_click(final View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Walks from the point to its machine and then to its plant, and filters the list by the three
	 * names joined with AND.
	 */
	private void buttonHierarchyAfter() {
		// Get master point data
		final MasterPointHelper pointHelper = new MasterPointHelper();
		final MasterPoint point = pointHelper.get(_lastPointID);
		final String pointName = point.PointName;
		// Get master machine data
		final MasterMachineHelper machineHelper = new MasterMachineHelper();
		final MasterMachine machine = machineHelper.get(point.MachineID);
		final String machineName = machine.MachineName;
		// Get master plant data
		final MasterPlantHelper helper = new MasterPlantHelper();
		final MasterPlant plant = helper.get(machine.PlantID);
		final String plantName = plant.PlantName;

		// Setup SQL statement
		final String sql = "PlantName = '" + escapeSql(plantName) + "' AND MachineName = '" + escapeSql(machineName) + "' AND PointName = '" + escapeSql(pointName) + "'";
		displayListView(sql);
	}

	// Doubles single quotes so a name can sit inside a quoted SQL literal.
	private static String escapeSql(final String value) {
		// A null name is returned as null, and string concatenation then writes it as the text
		// null.
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Keeps its own copy of the list for getView; it holds the same SaveData objects that getItem
	 * returns, so selection flags set through either path are shared.
	 */
	private class MyCustomAdapter extends ArrayAdapter<SaveData> {

		private ArrayList<SaveData>	list	= new ArrayList<SaveData>();

		public MyCustomAdapter(final Context context, final int textViewResourceId, final ArrayList<SaveData> list) {
			super(context, textViewResourceId, list);
			this.list.addAll(list);
		}

		private class ViewHolder {
			TextView	txtRecNo;
			TextView	txtKind;
			TextView	txtMode;
			TextView	txtDateTime;
			TextView	txtPlant;
			TextView	txtMachine;
			TextView	txtPoint;
			TextView	txtDirection;
			CheckBox	chkSelect;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			ViewHolder holder = null;

			// A new row view gets its holder and checkbox listener once; a recycled view reuses
			// both through its tag.
			if (convertView == null) {
				final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.listviewrecord_row, null);

				holder = new ViewHolder();
				holder.txtRecNo = (TextView) convertView.findViewById(R.id.ListViewRecordLabelRecNo);
				holder.txtKind = (TextView) convertView.findViewById(R.id.ListViewRecordLabelKind);
				holder.txtMode = (TextView) convertView.findViewById(R.id.ListViewRecordLabelMode);
				holder.txtDateTime = (TextView) convertView.findViewById(R.id.ListViewRecordLabelDateTime);
				holder.txtPlant = (TextView) convertView.findViewById(R.id.ListViewRecordLabelPlant);
				holder.txtMachine = (TextView) convertView.findViewById(R.id.ListViewRecordLabelMachine);
				holder.txtPoint = (TextView) convertView.findViewById(R.id.ListViewRecordLabelPoint);
				holder.txtDirection = (TextView) convertView.findViewById(R.id.ListViewRecordLabelDirection);
				holder.chkSelect = (CheckBox) convertView.findViewById(R.id.ListViewRecordSelected);
				convertView.setTag(holder);

				holder.chkSelect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final CheckBox cb = (CheckBox) v;
						// The checkbox's tag is set again at each bind, so a recycled checkbox
						// always toggles the record it is showing now.
						final SaveData sd = (SaveData) cb.getTag();
						if (!sd.isSelected()) {
							sd.setSelected(true);
							selectedCount++;
						} else {
							sd.setSelected(false);
							selectedCount--;
						}
						dataAdapter.notifyDataSetChanged();
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SaveData saveData = list.get(position);
			// Shows the date with a four-digit year, slashes between date parts and a 24-hour
			// clock.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss");

			holder.txtRecNo.setText(Long.toString(saveData.getDataNo()));
			// Maps the stored kind code to a label; an unknown code shows an empty cell.
			if (saveData.getKind().equals("F")) {
				holder.txtKind.setText("FFT");
			} else if (saveData.getKind().equals("W")) {
				holder.txtKind.setText("WVE");
			} else if (saveData.getKind().equals("O")) {
				holder.txtKind.setText("OA");
			} else {
				holder.txtKind.setText("");
			}
			holder.txtMode.setText(saveData.getMode());
			holder.txtDateTime.setText(sdf.format(saveData.getDateTime()));
			holder.txtPlant.setText(saveData.getPlantName());
			holder.txtMachine.setText(saveData.getMachineName());
			holder.txtPoint.setText(saveData.getPointName());
			holder.txtDirection.setText(saveData.getDirection());
			holder.chkSelect.setChecked(saveData.isSelected());
			holder.chkSelect.setTag(saveData);

			return convertView;
		}
	}

	/**
	 * Rebuilds the adapter from scratch, so every row starts unselected and earlier selection
	 * flags are dropped. Null entries in the query result are skipped.
	 */
	private void displayListView(final String sql) {

		final ArrayList<SaveData> list = new ArrayList<SaveData>();
		final MeasuredDataCtrlHelper helper = new MeasuredDataCtrlHelper();
		final MeasuredDataCtrl[] results = helper.getMany(sql);
		if ((results != null) && (results.length > 0)) {
			for (int i = 0; i < results.length; i++) {
				if (results[i] != null) {
					final SaveData saveData = new SaveData(results[i].DataNo, results[i].DataID, results[i].MeasureKind, results[i].Mode, results[i].DateTime, results[i].PlantName, results[i].MachineName, results[i].PointName,
							results[i].Direction);
					list.add(saveData);
				}
			}
		}

		// create an adapter from the saved data list
		dataAdapter = new MyCustomAdapter(ActivitySaveData.this, R.layout.listviewrecord_row, list);
		final ListView listView = (ListView) findViewById(R.id.SaveDataListViewRecords);
		// Multiple choice mode is set, but the row's selected state is kept in SaveData and shown
		// through the checkbox.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// A row click toggles the same flag as the checkbox, adjusts the tally and records
				// the row's DataNo.
				final SaveData sd = (SaveData) parent.getItemAtPosition(position);
				if (!sd.isSelected()) {
					sd.setSelected(true);
					selectedCount++;
				} else {
					sd.setSelected(false);
					selectedCount--;
				}
				selectedDataNo = sd.getDataNo();
				dataAdapter.notifyDataSetChanged();
			}
		});
	}

	private void buttonViewAfter(final int direction) {
		if (selectedIndex != -1) {
			// Steps are clamped to the list. At index 0 a -1 stays at 0, and at the last row a +1
			// stays on the last row.
			switch (direction) {
			case -1:
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				break;

			case +1:
				selectedIndex++;
				if (selectedIndex >= dataAdapter.getCount())
					selectedIndex = dataAdapter.getCount() - 1;
				break;

			}
			final SaveData selected = dataAdapter.getItem(selectedIndex);
			// Kind "O" opens the OA screen; every other kind opens wave analysis. Both receive the
			// row's DataNo under the "DataID" key.
			if (selected.kind.equals("O")) {
				final Intent i = new Intent(getApplicationContext(), ActivityOAVibMeasure.class);
				final Bundle extras = new Bundle();
				extras.putLong("DataID", selected.dataNo);
				i.putExtras(extras);
				startActivityForResult(i, ShowOA);
			} else {
				final Intent i = new Intent(getApplicationContext(), ActivityWaveAnalysis.class);
				final Bundle extras = new Bundle();
				extras.putLong("DataID", selected.dataNo);
				i.putExtras(extras);
				startActivityForResult(i, ShowWave);
			}
		}
	}

	/**
	 * Walks every row and deletes the selected ones; detail records are found by dataId and the
	 * control row by DataNo.
	 */
	private void deleteProcess() {

		// Delete selected items.
		for (int i = 0; i < dataAdapter.getCount(); i++) {
			final SaveData sd = dataAdapter.getItem(i);
			if (sd != null) {
				if (sd.isSelected()) {
					// Remembers this row's DataNo for the control-row delete at the end of this
					// branch.
					selectedDataNo = sd.getDataNo();
					if (sd.getKind().equals("F")) {
						// Delete MeasureDataFFT
						final MeasuredDataFFTHelper fftHelper = new MeasuredDataFFTHelper();
						final MeasuredDataFFT result = fftHelper.get(sd.dataId);
						if (result != null) {

							// Delete data file (FFT)
							String fileName = CoreSettings.FFTFolder + HMI.CheckPath(result.Folder_File);
							final File f = new File(fileName);
							// A missing file is skipped. A failed delete only shows a dialog, and
							// the database row is still deleted after it.
							if (f.isFile()) {
								final boolean b = f.delete();
								if (b == false) {
									// The data file could not be deleted.
									final AlertDialog fail_alert = new AlertDialog.Builder(this).create();
									fail_alert.setTitle("Fail to Delete");
									fail_alert.setMessage("Deleting File '" + fileName + "' is failed.");

									// button event
									fail_alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int which) {
										}
									});
									fail_alert.show();
								}
							}
							// Delete data
							fftHelper.delete(sd.dataId);
						}
					} else if (sd.getKind().equals("W")) {
						// Delete MeasureDataWV
						final MeasuredDataWVHelper wvHelper = new MeasuredDataWVHelper();
						final MeasuredDataWV result = wvHelper.get(sd.dataId);
						if (result != null) {

							// Delete data file (Wave)
							String fileName = CoreSettings.WaveFolder + HMI.CheckPath(result.Folder_File);
							final File f = new File(fileName);
							if (f.isFile()) {
								// The result of the wave file delete is not checked.
								f.delete();
							}
							// Delete data
							wvHelper.delete(sd.dataId);
						}
					} else if (sd.getKind().equals("O")) {
						// Delete MeasureDataOA
						final MeasuredDataOAHelper oaHelper = new MeasuredDataOAHelper();
						final MeasuredDataOA result = oaHelper.get(sd.dataId);
						if (result != null) {
							// Delete data
							oaHelper.delete(sd.dataId);
						}
					}
					// The control row is deleted for every selected row, whatever its kind and
					// whether or not a detail row was found.
					final MeasuredDataCtrlHelper helper = new MeasuredDataCtrlHelper();
					helper.delete(selectedDataNo);
				}
			}
		}
		// Deselect selected items
		for (int i = 0; i < dataAdapter.getCount(); i++) {
			dataAdapter.getItem(i).setSelected(false);
		}
		selectedDataNo = -1;
		displayListView("");
		HMI.ExportDatabase();
	}

	/**
	 * One list row: the identifiers and labels read from a control record, plus its selected flag.
	 */
	private class SaveData {
		long	dataNo		= -1;
		long	dataId		= -1;
		String	kind		= null;
		String	mode		= null;
		Date	dateTime	= null;
		String	plantName	= null;
		String	machineName	= null;
		String	pointName	= null;
		String	direction	= null;
		boolean	selected	= false;

		public SaveData(final long dataNo, final long dataId, final String kind, final String mode, final Date dateTime, final String plantName, final String machineName, final String pointName,
				final String direction) {
			this.dataNo = dataNo;
			this.dataId = dataId;
			this.kind = kind;
			// mode is stored after conversion by Utils.getEnveloopLabel, so getMode returns the
			// converted text rather than the raw value.
			this.mode = Utils.getEnveloopLabel(mode);
			this.dateTime = dateTime;
			this.plantName = plantName;
			this.machineName = machineName;
			this.pointName = pointName;
			this.direction = direction;
		}

		public long getDataNo() {
			return dataNo;
		}

		public String getKind() {
			return kind;
		}

		public String getMode() {
			return mode;
		}

		public Date getDateTime() {
			return dateTime;
		}

		public String getPlantName() {
			return plantName;
		}

		public String getMachineName() {
			return machineName;
		}

		public String getPointName() {
			return pointName;
		}

		public String getDirection() {
			return direction;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(final boolean selected) {
			this.selected = selected;
		}
	}
}
