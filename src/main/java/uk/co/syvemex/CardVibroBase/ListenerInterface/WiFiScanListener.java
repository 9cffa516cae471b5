/*
 * Event callback receiving a list of Wi-Fi ScanResult entries and a connection change flag.
 */
package uk.co.syvemex.CardVibroBase.ListenerInterface;

import android.net.wifi.ScanResult;

import java.util.EventListener;
import java.util.List;

public interface WiFiScanListener extends EventListener {
	public void setScanResults(List<ScanResult> _scanResults);
	public void setConnectionChange(boolean connection);
}
