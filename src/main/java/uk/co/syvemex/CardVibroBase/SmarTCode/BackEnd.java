/*
 * Lazily created singleton that forwards messages to the application's Device. setPortal and
 * PortalSet wrap a BackEndMessage in a Request and pass it to Device.Collect, while getNewMessage,
 * getPortal and PortalGet all return the same stored message field.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import uk.co.syvemex.CardVibroBase.MyApp;

public class BackEnd {
	
	private static BackEnd _instance = null;
	private Device privateDevice = MyApp.getDevice();

    private Device getDevice() {
		return privateDevice;
	}
    
	private BackEndMessage privateBackEndMessage;
	private BackEndMessage getBackEndMessage() {
		return privateBackEndMessage;
	}
    
	public static BackEnd getInstance() {
		if (_instance == null) {
			_instance = new BackEnd();
		}
		return _instance;
	}
    
	public PropertySet Properties;

	public final BackEndMessage getNewMessage() {
		return getBackEndMessage();
	}

	public final BackEndMessage getPortal() {
		return PortalGet();
	}

	public final void setPortal(BackEndMessage value) {
		PortalSet(value);
	}

	public final BackEndMessage PortalGet() {
		return getBackEndMessage();
	}

	public final void PortalSet(BackEndMessage message) {
		getDevice().Collect(new Request(message));
	}
}
