/*
 * Screen for sending a WiFi channel and a transmit power to the connected device. Two spinners
 * list 1–11 for power and 1–12 for channel. buttonSetWiFi_click turns the selected positions into
 * values, connects through the device held by MyApp, programs the values and shows the outcome in
 * a toast. Save and Back only close the screen, with an OK or CANCELED result. The database is
 * exported every time the screen pauses.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import uk.co.syvemex.CardVibroBase.SmarTCode.Device;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class ActivityDeviceSetup extends ActivityBase
{
	private Spinner spinnerTxPower;
	private Spinner spinnerWiFiChannel;

	private Device MyDevice = null;
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesetup);
		
		setMenuState(R.string.DeviceSetupLabelTitle);
        
		spinnerTxPower = (Spinner)findViewById(R.id.DeviceSetupSpinnerTxPower);
		spinnerWiFiChannel = (Spinner)findViewById(R.id.DeviceSetupSpinnerWiFiChannel);
        
        // TxPower
		ArrayAdapter<String> adapterTxPower = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapterTxPower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTxPower.setAdapter(adapterTxPower);
        
		adapterTxPower.add("1");
		adapterTxPower.add("2");
		adapterTxPower.add("3");
		adapterTxPower.add("4");
		adapterTxPower.add("5");
		adapterTxPower.add("6");
		adapterTxPower.add("7");
		adapterTxPower.add("8");
		adapterTxPower.add("9");
		adapterTxPower.add("10");
		adapterTxPower.add("11");
		
		spinnerTxPower.setSelection(0);

        // WiFi Channel
		ArrayAdapter<String> adapterWiFiChannel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapterWiFiChannel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWiFiChannel.setAdapter(adapterWiFiChannel);
        
		adapterWiFiChannel.add("1");
		adapterWiFiChannel.add("2");
		adapterWiFiChannel.add("3");
		adapterWiFiChannel.add("4");
		adapterWiFiChannel.add("5");
		adapterWiFiChannel.add("6");
		adapterWiFiChannel.add("7");
		adapterWiFiChannel.add("8");
		adapterWiFiChannel.add("9");
		adapterWiFiChannel.add("10");
		adapterWiFiChannel.add("11");
		adapterWiFiChannel.add("12");
		
		spinnerTxPower.setSelection(0);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The export runs on every pause, including when the screen is closed by Save or Back.
		Log.d("ActivityDeviceSetup", "Pause. Export Database");
		HMI.ExportDatabase();
	}
	
	public void buttonSetWiFi_click(View view)
	{
		int aChannel;
		int aTxPower;
		String message;
		
		// A position becomes a value by adding one, so position 0 gives 1 and position 10 gives
		// 11. If nothing is selected, the position is -1 and the value becomes 0, which the check
		// below rejects with the invalid-choices toast.
		aTxPower = spinnerTxPower.getSelectedItemPosition() + 1;
		aChannel = spinnerWiFiChannel.getSelectedItemPosition() + 1;
		
		if(aTxPower > 0 && aChannel > 0)
		{
			MyDevice = MyApp.getDevice();

		    // Programming is attempted only after Connect reports success; otherwise the user sees
		    // the not-connected message.
		    if(MyDevice.Connect(false, ""))
			{
		    	if(MyDevice.ProgramWLANProperties(aChannel, aTxPower))
				{
					message = getString(R.string.ToastParametersSetOK);
				}
		    	else
				{
					message = getString(R.string.ToastParametersFailed);
				}
			}
			else
			{
				message = getString(R.string.ToastDeviceNotConnected);
			}
		}
		else
		{
			message = getString(R.string.ToastInvalidChoices);
		}

		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Save sends nothing to the device; values reach it only through the Set WiFi button.
	 */
	public void buttonSave_click(View view)
	{
		setResult(Activity.RESULT_OK, null);
		finish();
	}
	
	@Override
	public void buttonBack_click(View view)
	{
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}
}
