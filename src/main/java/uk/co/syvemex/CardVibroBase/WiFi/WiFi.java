/*
 * Reports whether a link is up and what it is called, choosing by CoreSettings.IsUSB between an
 * attached FTDI USB device and the phone's Wi-Fi. In USB mode each public method enumerates
 * devices through getConnectionUSBNode and takes the entry at CoreSettings.USBIndex. Otherwise it
 * asks ConnectivityManager for the Wi-Fi NetworkInfo. Exceptions are swallowed, so a failure reads
 * as false or an empty name. CurrentAccessPoint also leaves its answer in the shared
 * CoreSettings.LastSSID.
 */
package uk.co.syvemex.CardVibroBase.WiFi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.D2xxManager.FtDeviceInfoListNode;

import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

public class WiFi {
	/**
	 * In Wi-Fi mode this is true whenever a Wi-Fi NetworkInfo exists, even while disconnected;
	 * DeviceIsConnected is the check that needs a live connection.
	 */
	public static boolean WiFiWorking()
	{
		boolean result = false;
		if (CoreSettings.IsUSB)
		{
			if (getConnectionUSBNode() != null)
				result = true;
			else
				result = false;
		}
		else
		{	
			try
			{
				ConnectivityManager connManager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    		if (mWifi!=null)
	    			result = true;
	    		else
	    			result = false;
			} catch (Exception e) {
				
			}			
		}
		
		return result;
	}
	private static D2xxManager.FtDeviceInfoListNode getConnectionUSBNode()
	{
		FtDeviceInfoListNode node = null;
		try
		{
			D2xxManager ftdid2xx = D2xxManager.getInstance(MyApp.getContext());
			// The count returned here sizes the array that getDeviceInfoList fills next.
			int DevCount = ftdid2xx.createDeviceInfoList(MyApp.getContext());
			if (DevCount > 0)
			{
				FtDeviceInfoListNode[] deviceList = new FtDeviceInfoListNode[DevCount];
				ftdid2xx.getDeviceInfoList(DevCount, deviceList);
				// If USBIndex is outside the list (for example DevCount 1 and USBIndex 1), the
				// access throws and the catch returns null, the same as no device.
				node = deviceList[CoreSettings.USBIndex];
			}
		} catch (Exception e) {
			
		}
		return node;
	}
	public static String CurrentAccessPoint()
	{
		// Cleared first so that a missing device, a disconnected Wi-Fi or an exception leaves an
		// empty name rather than the previous one.
		CoreSettings.LastSSID = "";
		if (CoreSettings.IsUSB)
		{
			FtDeviceInfoListNode node = getConnectionUSBNode();
			if (node != null)
				CoreSettings.LastSSID = node.description+"(USB)";
		}
		else
		{
			try
			{
				ConnectivityManager connManager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    		 
	    		// A null mWifi throws here and is caught, so the name stays empty.
	    		if (mWifi.isConnected()) {
	    			WifiManager wifiManager = (WifiManager) MyApp.getContext().getSystemService(Context.WIFI_SERVICE);
		    		WifiInfo wInfo = wifiManager.getConnectionInfo();
		    		// Android may return the SSID wrapped in quotes, which are removed.
		    		CoreSettings.LastSSID = wInfo.getSSID();
		    		// Guards the replace below, which would throw on null.
		    		if (CoreSettings.LastSSID == null)
		    			CoreSettings.LastSSID = "";
		    		CoreSettings.LastSSID = CoreSettings.LastSSID.replace("\"", "");
		    		
		    	}
			} catch (Exception e) {
				
			}
		}	
		return CoreSettings.LastSSID;
	}
	public static boolean DeviceIsConnected()
	{
		boolean result = false;
		if (CoreSettings.IsUSB)
		{
			if (getConnectionUSBNode() != null)
			    result = true;
			else 
				result = false;
		}
		else
		{	
			try
			{
				ConnectivityManager connManager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    		 
	    		// Stays false when Wi-Fi info exists but is not connected.
	    		if (mWifi.isConnected())
		    		result = true;	    		
			} catch (Exception e) {
				
			}
		}
		return result;
	}
	
}
