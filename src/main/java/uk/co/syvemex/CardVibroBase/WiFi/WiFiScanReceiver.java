/*
 * Passes Wi-Fi broadcasts on to a WiFiScanListener. A scan-finished broadcast makes it read the
 * latest results from the WifiManager given to the constructor, not from the intent. A
 * network-state broadcast becomes a single connected or disconnected flag. It only sees the
 * actions its owner registers it for, and it ignores any other action.
 */
package uk.co.syvemex.CardVibroBase.WiFi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

import uk.co.syvemex.CardVibroBase.ListenerInterface.WiFiScanListener;

public class WiFiScanReceiver extends BroadcastReceiver {
	private static final String TAG = "WiFiScanReceiver";
	WiFiScanListener wifiScanListener;
	WifiManager wifiManager;
	public WiFiScanReceiver(WiFiScanListener wifiReceiverActivity, WifiManager wifiManager) {
        this.wifiScanListener = wifiReceiverActivity; 
        this.wifiManager = wifiManager;
	}    
    @Override
    public void onReceive(Context c, Intent intent) {
    	if (intent != null)
    	{
	       String action = intent.getAction();              
	       // Only these two actions are handled; any other action does nothing.
	       if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) 
	       {
	    	   List<ScanResult> results = wifiManager.getScanResults();
	           wifiScanListener.setScanResults(results);
	           Log.d(TAG, "onReceive() ScanResults ");              
	       }
	       else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
	       {
	    	   // Every step before the phone has joined a network (connecting, authenticating, ...)
	    	   // is reported as a disconnect.
	    	   if (((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).isConnected())
               {
	        	  // Fires on every connected network-state broadcast, so the listener may get true
	        	  // more than once.
	        	  wifiScanListener.setConnectionChange(true);              
            	  Log.d(TAG, "onConnection() Connected ");   
	           }
	           else
	           {
            	   // Also fires for the intermediate states described above, not only for a real
            	   // loss of connection.
            	   wifiScanListener.setConnectionChange(false); 
            	   Log.d(TAG, "onConnection() DisConnected ");   
	           }	                           
	       }                 
	    }
    }
}
