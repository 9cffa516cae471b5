/*
 * The main screen of the app. On creation it loads CoreSettings and, on first launch, creates the
 * data folders and copies text files. It registers receivers for WiFi scan and state events and
 * for USB detach, drops any current WiFi link, and fills a spinner with sensor networks: WiFi
 * SSIDs starting with AIR-II or SKF-WMV, plus matching FTDI USB devices. The static
 * CoreSettings.LastSSID is the shared state that the Connect, Sleep, listener and label code all
 * read and write; it is cleared on disconnect. The device label and the Sleep button are derived
 * from LastSSID and the device's connection state. Other buttons open measurement screens, and the
 * label is refreshed when each of them returns.
 */
package uk.co.syvemex.CardVibroBase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ftdi.j2xx.D2xxManager;

import java.io.File;
import java.util.List;

import uk.co.syvemex.CardVibroBase.Database.InspectRouteMasterHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.ListenerInterface.WiFiScanListener;
import uk.co.syvemex.CardVibroBase.Utility.Constant;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;
import uk.co.syvemex.CardVibroBase.Utility.WaveData;
import uk.co.syvemex.CardVibroBase.WiFi.WiFi;
import uk.co.syvemex.CardVibroBase.WiFi.WiFiScanReceiver;

public class ActivityMain extends ActivityBase implements WiFiScanListener {
	/**
	 * Request codes for startActivityForResult. In onActivityResult all four cases refresh the
	 * device label.
	 */
	private static final int Settings = 1;
	private static final int Wave = 3;
	private static final int Notes = 4;
	private static final int OA = 2;

	private WifiManager wifi;
	private BroadcastReceiver receiver;
	private ArrayAdapter<HMI.StringID> adapterNetwork;

	private Button buttonConnect;
	private Button buttonSleep;
	private Button buttonScan;

	private Spinner spinnerNetwork;
	private TextView labelDevice;
	/**
	 * Last WiFi scan list; it may be null, and both updateNetworkResults and findSSIDInSpinner
	 * check for that.
	 */
	List<ScanResult> scanResults;

    /** Called when the activity is first created. */
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        labelDevice = (TextView)this.findViewById(R.id.MainLabelSensorType);

        buttonConnect = (Button)this.findViewById(R.id.MainButtonConnect);
        buttonSleep = (Button)this.findViewById(R.id.MainButtonSleep);
        buttonScan = (Button)this.findViewById(R.id.MainButtonScan);
        spinnerNetwork = (Spinner)this.findViewById(R.id.MainSpinnerNetwork);

        adapterNetwork = new ArrayAdapter<HMI.StringID>(this, android.R.layout.simple_spinner_item);
        adapterNetwork.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNetwork.setAdapter(adapterNetwork);

		// Settings must be loaded before DeviceName is shown and before RootFolder is tested just
		// below.
		CoreSettings.Load();
		labelDevice.setText(getResources().getString(R.string.MainMenuLabelSensorType) + " " + CoreSettings.DeviceName);
		if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
			ImageView backImage = (ImageView)findViewById(R.id.imgBackImage);
			backImage.setImageResource(R.drawable.back_image_wmv);
			ImageView logoImage = (ImageView)findViewById(R.id.imgLogo);
			logoImage.setImageResource(R.drawable.logo_wmv);
			TextView label =(TextView)findViewById(R.id.MainLabelSensorName);
			label.setText(getString(R.string.LabelWMVDevice));
		}

		// An empty RootFolder marks a first run. initDataDirectory creates the folders and saves
		// the settings, so later launches skip this step; it runs before copyResumtAndLimitText,
		// which writes into that folder.
		if (CoreSettings.RootFolder.equals(""))
			initDataDirectory();

		HMI.Data.CheckDatabase();
		copyResumtAndLimitText();

		wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// The receiver is created only once, and it is unregistered in onDestroy.
		if (receiver == null)
			receiver = new WiFiScanReceiver(this, wifi);

		IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);

        // Start without an active WiFi connection
        WifiInfo info = wifi.getConnectionInfo();
        CoreSettings.LastSSID = info.getSSID();
        // Both branches leave LastSSID empty; the non-null branch also drops the current WiFi
        // link, so no spinner entry starts out as the current one.
        if (CoreSettings.LastSSID == null) {
        	CoreSettings.LastSSID = "";
        } else {
        	wifi.disconnect();
        	CoreSettings.LastSSID = "";
        }

        // These are cached results from an earlier scan and may be null. With LastSSID empty,
        // findSSIDInSpinner finds no match and passes -1 to the spinner.
        scanResults = wifi.getScanResults();
        updateNetworkResults();
        findSSIDInSpinner();

        // inspectList is static, so it is loaded only once across activity instances; onDestroy
        // sets it back to null so the next creation reloads it.
        if (CoreSettings.inspectList == null) {
        	InspectRouteMasterHelper inspectHelper = new InspectRouteMasterHelper();
        	CoreSettings.inspectList = inspectHelper.getMany("");
        }

        // Selects the first master point. If the list is empty or its first entry is null,
        // SelectedPointID keeps its earlier value; any exception sets it to 1.
        try {
        	MasterPointHelper masterpointHelper = new MasterPointHelper();
        	MasterPoint[] masterPointList = masterpointHelper.getMany("");
        	if(masterPointList.length>0)
            {
            	if(masterPointList[0]!=null){
            		CoreSettings.SelectedPointID = masterPointList[0].PointID;
            	}
            }
        } catch (Exception e) {
        	CoreSettings.SelectedPointID = 1;
        }

        spinnerNetwork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // When the chosen network is already the connected device, only Sleep is
                // enabled; otherwise only Connect is.
                if (selectedIsConnectedDevice()) {
                	buttonSleep.setEnabled(true);
                	buttonConnect.setEnabled(false);
                } else {
                	buttonSleep.setEnabled(false);
                	buttonConnect.setEnabled(true);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            	buttonSleep.setEnabled(false);
            	buttonConnect.setEnabled(false);
            }
        });

		try
		{
			IntentFilter filterUSB = new IntentFilter();
			filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// Only detach events are acted on by mUsbPlugEvents; a failed registration is just
			// logged.
			filterUSB.setPriority(500);
			registerReceiver(mUsbPlugEvents, filterUSB);
		}
		catch(Exception e)
		{
			Log.d("test", e.getMessage());
		}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Nothing is stored in the bundle; the label is rebuilt from the static LastSSID.
      updateDeviceLabel();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d("ActivityMain", "Pause. Export Database");
    	// Runs on every pause, including when a sub-screen is opened with startActivityForResult.
    	HMI.ExportDatabase();

    }

    @Override
    protected void onResume() {
    	super.onResume();
    	updateDeviceLabel();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
    public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
		unregisterReceiver(mUsbPlugEvents);

		Log.d("MainApp","onDestroy");
		// Static route state is reset so the next instance starts fresh. A connected device is put
		// into power saving with argument 0 before the disconnect, the same order used by the
		// Connect and Sleep handlers.
		CoreSettings.RouteNo = 0;
		CoreSettings.inspectList = null;
		MyApp.fileCopyDelete();
		if (MyApp.getDevice().isConnected()) {
			MyApp.getDevice().StartPowerSaving(0);
			MyApp.getDevice().Disconnect();
		}
		System.gc();
		System.runFinalization();
		Log.d("MainApp","Destroyed");
	}

    public void buttonConnect_click(View view) {
    	// Connect is only enabled while the adapter has items (see updateNetworkResults), so there
    	// is normally a selected item here.
    	HMI.StringID selectedItem = (HMI.StringID)spinnerNetwork.getSelectedItem();
    	String newSSID = selectedItem.Text;

    	// USBに変更
    	if (newSSID.indexOf("(USB)") > 0)
    	 {
    		// USB entries come from searchUSB, whose text ends in "(USB)" and whose ID is the FTDI
    		// device id; indexOf > 0 needs at least one character before the suffix.
    		CoreSettings.IsUSB=true;
    		CoreSettings.USBIndex=(int)selectedItem.ID;

    		CoreSettings.LastSSID = WiFi.CurrentAccessPoint();

    		labelDevice.setText(
    			    	getResources().getString(R.string.MainMenuLabelSensorType) +
    			    	" " + CoreSettings.DeviceName  +
    			    	" (" + CoreSettings.LastSSID + ")");

    	}

    	// Wifiに変わる
    	else if (!newSSID.equals(CoreSettings.LastSSID)) {
    		// Reached only when a WiFi entry differs from LastSSID; choosing the network already
    		// marked current does nothing.
    		CoreSettings.IsUSB=false;
        	List<WifiConfiguration> list = wifi.getConfiguredNetworks();
        	// There are none to read while WiFi is off.
        	if (list == null) return;

            for (WifiConfiguration config : list) {
                // Android stores configured SSIDs in quotes, so they are removed before comparing;
                // for example "\"AIR-II-1\"" becomes AIR-II-1. Only the first match is used.
                if (config.SSID.replace("\"", "").equals(newSSID)){
                    if (MyApp.getDevice().isConnected()) {
                    	MyApp.getDevice().StartPowerSaving(0);
                    	MyApp.getDevice().Disconnect();
                    }
                    // Passing true also disables the other configured networks. LastSSID is set
                    // before the link is up; setConnectionChange overwrites it once the state
                    // changes.
                    wifi.enableNetwork(config.networkId, true);

                    CoreSettings.LastSSID = newSSID;
                    labelDevice.setText(
                    	getResources().getString(R.string.MainMenuLabelSensorType) +
                    	" " + CoreSettings.DeviceName  +
                    	" (" + CoreSettings.LastSSID + ")");
                    break;
                }
            }
        }
    }

    public void buttonSleep_click(View view) {
    	HMI.StringID selectedItem = (HMI.StringID)spinnerNetwork.getSelectedItem();
    	if (selectedItem != null) {
    		String newSSID = selectedItem.Text;
    		// Sleep acts only on the entry that is current and only while the device is connected;
    		// every other case shows the same toast.
    		if (!newSSID.equals(CoreSettings.LastSSID)) {
    			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.ToastConnectedToTheDevice), Toast.LENGTH_SHORT);
    			toast.show();
    		}
    		else {
    			if (MyApp.getDevice().isConnected()) {
    				MyApp.getDevice().StartPowerSaving(0);
    				MyApp.getDevice().Disconnect();
    				// Clearing LastSSID lets updateDeviceLabel show "(?)" and disable Sleep.
    				CoreSettings.LastSSID = "";
    				updateDeviceLabel();
    			}
    			else {
    				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.ToastConnectedToTheDevice), Toast.LENGTH_SHORT);
        			toast.show();
    			}
    		}
    	}
    }

    public void buttonScan_click(View view) {
    	// These controls stay disabled until updateNetworkResults runs with the new results and
    	// enables them again.
    	spinnerNetwork.setEnabled(false);
    	buttonConnect.setEnabled(false);
    	buttonScan.setEnabled(false);
    	wifi.startScan();
    }

    public void buttonOAVibMeasure_click(View view) {
    	Intent i = new Intent(getApplicationContext(), ActivityOAVibMeasure.class);
        Bundle extras = new Bundle();
        extras.putLong("DataID", 0);
        i.putExtras(extras);
		startActivityForResult(i, OA);
    }

    public void buttonFFTAnalysis_click(View view) {
    	Intent i = new Intent(getApplicationContext(), ActivityWaveAnalysis.class);
    	Bundle extras = new Bundle();
    	extras.putLong("DataID", 0);
    	i.putExtras(extras);
		startActivityForResult(i, Wave);
    }

    public void buttonNotes_click(View view) {
    	Intent i = new Intent(getApplicationContext(), ActivityNotes.class);
		startActivityForResult(i, Notes);
    }

    public void buttonUtilities_click(View view) {
    	Intent i = new Intent(getApplicationContext(), ActivityUtilities.class);
		startActivityForResult(i, Settings);
    }

    @Override
    public void buttonBack_click(View view) {
    	MyApp.fileCopyDelete();
    	finish();
    }
	private BroadcastReceiver mUsbPlugEvents = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        // Only a detach rebuilds the list, from the cached scanResults plus a fresh USB query,
	        // so a removed USB sensor disappears.
	        if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			    try
			    {
			    	updateNetworkResults();
			    }
			    catch(Exception e)
			    {
			    	e.printStackTrace();
			    }
	        }
	    }
	};
	@Override
	public void setScanResults(List<ScanResult> results) {
		// The list is stored first; the spinner rebuild is posted to mHandler so it runs in a
		// later message on the handler's thread.
		scanResults = results;
		mHandler.post(new Runnable() {
			public void run() {
				updateNetworkResults();
			}
		});
	}
	@Override
	public void setConnectionChange(boolean isConnected) {
		// On disconnect LastSSID is cleared. On connect it is read back from WifiInfo, without
		// the quotes it may put around the SSID.
		if (!isConnected) {
			CoreSettings.LastSSID = "";
		} else {
			WifiInfo info = wifi.getConnectionInfo();
			CoreSettings.LastSSID = info.getSSID();
			if (CoreSettings.LastSSID == null)
				CoreSettings.LastSSID = "";
			CoreSettings.LastSSID = CoreSettings.LastSSID.replace("\"", "");
		}
		// As in setScanResults, the spinner and label update is posted to mHandler.
		mHandler.post(new Runnable() {
			public void run() {
				Log.d("MainActivity", "LocalSetConnectionChange " + CoreSettings.LastSSID);
				findSSIDInSpinner();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared wave buffer is emptied on every return, whatever the request code.
		WaveData.getInstance().setWaveData(new double[0]);
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case Settings:
			updateDeviceLabel();
			break;
		case Wave:
			updateDeviceLabel();
			break;
		case OA:
			updateDeviceLabel();
			break;
		case Notes:
			updateDeviceLabel();
			break;
		}
	}

	private void updateNetworkResults() {
		// The adapter is rebuilt from scratch: first the WiFi entries, then the USB entries from
		// searchUSB.
		adapterNetwork.clear();
		int currentSIDIndex = -1;
		int index = 0;
		String scanSummary;
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				// The prefix match ignores case, but the comparison with LastSSID is exact. Item
				// ID holds the signal level. Example: scan [AIR-II-A, Home, SKF-WMV-B] with
				// LastSSID SKF-WMV-B gives two items and index 1.
				if ((result.SSID.toUpperCase().startsWith("AIR-II")) ||
					(result.SSID.toUpperCase().startsWith("SKF-WMV"))) {
					HMI.StringID item = new HMI.StringID();
					item.ID = result.level;
					item.Text = result.SSID;
					if (result.SSID.equals(CoreSettings.LastSSID))
						currentSIDIndex = index;
					adapterNetwork.add(item);
					index++;
				}
			}
			scanSummary = "ScanResults: " + scanResults.size() + ", Found at " + currentSIDIndex;
		} else {
			scanSummary = "No ScanResults";
		}

		// If any USB sensor is found, its position replaces the WiFi match, so a USB device ends
		// up selected.
		currentSIDIndex = searchUSB(currentSIDIndex);

		if (adapterNetwork.getCount() > 0) {
			spinnerNetwork.setEnabled(true);
			buttonConnect.setEnabled(true);
			if (currentSIDIndex > -1)
				spinnerNetwork.setSelection(currentSIDIndex);
		} else {
			spinnerNetwork.setEnabled(false);
			buttonConnect.setEnabled(false);
		}
		buttonScan.setEnabled(true);
		// Sleep always starts out disabled here; the spinner listener or updateDeviceLabel turns
		// it back on when the selection is the connected device.
		buttonSleep.setEnabled(false);

		Log.d("MainActivity", "UpdateNetworkResults " + CoreSettings.LastSSID + " " + scanSummary);
	}

	private int searchUSB(int currentSIDIndex)
	{
		try
		{
			D2xxManager ftdid2xx=D2xxManager.getInstance(this);
			// Asks the FTDI D2xx driver for attached devices and keeps those whose description has
			// one of the same two prefixes.
			int devCount=ftdid2xx.createDeviceInfoList(this);
			if(devCount > 0)
			{
				D2xxManager.FtDeviceInfoListNode[] deviceList = new D2xxManager.FtDeviceInfoListNode[devCount];
				ftdid2xx.getDeviceInfoList(devCount, deviceList);
				for(D2xxManager.FtDeviceInfoListNode n : deviceList) {
					if ((n.description.toUpperCase().startsWith("AIR-II")) ||
						(n.description.toUpperCase().startsWith("SKF-WMV"))) {
						HMI.StringID item = new HMI.StringID();
						item.ID = n.id;
						item.Text = n.description+"(USB)";
						adapterNetwork.add(item);
						// Each match moves the index to the newest item, so the result is the last
						// USB entry, or the input unchanged if none match.
						currentSIDIndex = adapterNetwork.getCount()-1;
					}
				}
			}
		}
		catch (Exception exSearchUSB){}
		return currentSIDIndex;
	}
	private void findSSIDInSpinner() {
		// Repeats the WiFi filter only to find LastSSID's position. WiFi items come first in the
		// adapter, so this index matches the spinner; -1 means no match.
		int currentSIDIndex = -1;
		int index = 0;
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				if ((result.SSID.toUpperCase().startsWith("AIR-II")) ||
					(result.SSID.toUpperCase().startsWith("SKF-WMV"))) {
					HMI.StringID item = new HMI.StringID();
					item.ID = result.level;
					item.Text = result.SSID;
					if (result.SSID.equals(CoreSettings.LastSSID))
						currentSIDIndex = index;
					index++;
				}
			}
		}

		spinnerNetwork.setSelection(currentSIDIndex);
		updateDeviceLabel();
	}

	private void updateDeviceLabel(){
	// Example: with LastSSID AIR-II-1 and a connected device the label ends "(AIR-II-1 Active)";
	// with LastSSID empty it ends "(?)".
	if (CoreSettings.LastSSID != null && !CoreSettings.LastSSID.equals("")) {
		labelDevice.setText(
			getResources().getString(R.string.MainMenuLabelSensorType) +
			" " + CoreSettings.DeviceName  +
			" (" + CoreSettings.LastSSID + (MyApp.getDevice().isConnected() ? " Active" : "") + ")");
		} else {
			labelDevice.setText(
				getResources().getString(R.string.MainMenuLabelSensorType) +
				" " + CoreSettings.DeviceName  +
				" (?)");
		}
		buttonSleep.setEnabled(selectedIsConnectedDevice());
	}

	/** Whether the network chosen in the list is the sensor that is connected now. */
	private boolean selectedIsConnectedDevice() {
		HMI.StringID selectedItem = (HMI.StringID)spinnerNetwork.getSelectedItem();
		// The null check covers an empty list; the text must exactly equal LastSSID, and the
		// device must report that it is connected.
		return selectedItem != null && selectedItem.Text.equals(CoreSettings.LastSSID) && MyApp.getDevice().isConnected();
	}

	/**初回起動時のみ実行**/
	private void initDataDirectory() {
		Log.d("ActivityMain", "Root Folder Empty");

		// 宛先のベースパス初期化とフォルダ作成
		final String dataPath = Constant.DATA_PATH+Utils.getAppShortName()+"/";
		File sdCard = Environment.getExternalStorageDirectory();
		String basePath = sdCard.getAbsolutePath() + dataPath;

		// create parent folder
		CoreSettings.RootFolder = createFolder(basePath);
		CoreSettings.DatabaseFolder = createFolder(basePath + "databases");

		// create subfolder
		CoreSettings.WaveFolder = createFolder(basePath + "WAVE/WV");
		CoreSettings.FFTFolder = createFolder(basePath + "WAVE/FFT");
		CoreSettings.ImagesFolder = createFolder(basePath + "IMAGE");
		createFolder(basePath + "WAVE/IMAGE");

		// 設定をセーブ
		CoreSettings.Save();
	}

	/** 初回起動時のみ説明文をコピーする */
	private void copyResumtAndLimitText() {
		// 2回目以降はなにもしない
		SharedPreferences pref = this.getSharedPreferences(Utils.getAppShortName().toLowerCase(), MODE_PRIVATE);
		boolean isInit = pref.getBoolean(Constant.PREFERENCES_IS_INIT, false);
		// パスの組み立て
		final String dataPath = Constant.DATA_PATH+Utils.getAppShortName()+"/";

		// 1回目の初期化のみ実行
		if (!isInit) {
			// sdカードパスの取得
			File sdCard = Environment.getExternalStorageDirectory();

			// ファイル(説明文)のコピー
			String newResumeFile = sdCard.getAbsolutePath() + dataPath + Constant.RESUME_FILE_NAME;
			// Each file is copied only if it is absent. A failure is printed and does not stop the
			// other copy or the dialog.
			if (!new File(newResumeFile).exists()) {
				try {
					Utils.fileCopyFromAssets(this, Constant.RESUME_FILE_NAME, newResumeFile);
					Utils.refrashPCExplore(newResumeFile, "text/plane");
				} catch (Exception exResumeFile) {
					exResumeFile.printStackTrace();
				}
			}

			// ファイル(リミット)のコピー
			String newLimitFile = sdCard.getAbsolutePath() + dataPath + Constant.LIMIT_FILE_NAME;
			if (!new File(newLimitFile).exists()) {
				try {
					Utils.fileCopyFromAssets(this, Constant.LIMIT_FILE_NAME, newLimitFile);
					Utils.refrashPCExplore(newLimitFile, "text/plane");
				} catch (Exception exLimitFile) {
					exLimitFile.printStackTrace();
				}
			}

			// センサーの説明文作成
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.InitSensorDialogMessage))
			.setPositiveButton(getString(R.string.InitSensorDialogPositiveButtonLabel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// The tap posts the start of ActivitySensor to a new Handler
								// rather than starting it inside the click callback.
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run() {
										startActivity(new Intent(ActivityMain.this, ActivitySensor.class));
									}
								});
						}
					}).show();
			// The flag is committed right after show() returns, before the user answers, and
			// whether or not the copies succeeded.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(Constant.PREFERENCES_IS_INIT, true);
			editor.commit();


		}
	}

	private String createFolder(String path) {
		File directory = new File(path);
		// The result of mkdirs is ignored; the path is returned whether or not the folder exists.
		if (!directory.exists())
			directory.mkdirs();
		refreshPCtoEmptyFolder(directory.toString());
		return directory.toString();
	}

	private void refreshPCtoEmptyFolder(String folderPath) {
		MediaScannerConnection.OnScanCompletedListener scanCompleted = new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				// When the scan completes, both the placeholder file and the URI the scanner
				// returned are deleted; errors are ignored.
				File f = new File(path);
				try {
					f.delete();
					MyApp.getContext().getContentResolver().delete(uri, null, null);
				} catch (Exception e) {
				}
			}
		};
		// A placeholder file is created in the folder and handed with the listener to
		// Utils.refrashPCExplore; a failure to create it is ignored.
		String filePath = folderPath + "/sample.txt";
		File f = new File(filePath);
		try {
			f.createNewFile();
			Utils.refrashPCExplore(filePath, "text/plane", scanCompleted);
		}catch (Exception exCreateFileFailed) {
		}
	}
}
