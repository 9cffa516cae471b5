/*
 * USB serial link through the FTDI D2XX driver. Connect obtains the manager and opens the device
 * at CoreSettings.USBIndex, closing and reopening an already open one. It then applies 230400
 * baud, 8N1 framing and the current flow-control mode. It returns 1 when configured, 0 if opening
 * gives no device, and -1 on an exception. Read, Write, Disconnect and changeConnectionType all
 * act on ftDev, so Connect must succeed first. Read takes only what is already queued and never
 * waits.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

public class DeviceLinkSerial extends DeviceLinkBase {
	public DeviceLinkSerial(String connectionProperties) {
		super(connectionProperties);
		setType(LinkType.Serial);
		d2xxDrvParameter = new D2xxManager.DriverParameters();
		d2xxDrvParameter.setMaxBufferSize(1000000);
		setInited(false);
	}

	public boolean isConnected() {
		return ftDev != null && ftDev.isOpen();
	}

	@Override
	public int Connect() {
		int result = 0;
		try {
			ftdid2xx = D2xxManager.getInstance(MyApp.getContext());
		} catch (Exception ex) {
		}

		try {
			if (ftDev == null){
				ftDev = ftdid2xx.openByIndex(MyApp.getContext().getApplicationContext(), CoreSettings.USBIndex, d2xxDrvParameter);
			} else {
				synchronized(ftDev) {
					ftDev.close();
					
				// The reopen happens inside the lock on the old device, which is the same lock
				// Read holds while it drains the queue.
				ftDev = ftdid2xx.openByIndex(MyApp.getContext(), CoreSettings.USBIndex, d2xxDrvParameter);
				}
			}
						
			if(ftDev != null) {
 				// Resetting the bit mode before setting the line parameters puts the chip back in
 				// its default UART mode.
 				ftDev.setBitMode((byte)0, D2xxManager.FT_BITMODE_RESET);
								
				// Set baud rate ( 230400 )
				ftDev.setBaudRate(230400);
				// Set frame format ( stopbit 1, parity none, data bit 8 )
				ftDev.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE);
				// Flow control
				ftDev.setFlowControl(usbConnectionType, (byte)0,(byte) 0);
				
				result = 1;
	
			}
		} catch (Exception e) {
			Log.e("SerialConnect", "Index: " + CoreSettings.USBIndex + ", " + e.getLocalizedMessage());
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	D2xxManager ftdid2xx;
    D2xxManager.DriverParameters d2xxDrvParameter;
    FT_Device ftDev = null;
    /**
     * Holds one of two flow-control modes, 512 or 256, used on each connect and swapped by
     * changeConnectionType.
     */
    short usbConnectionType = 512;

	@Override
	public void changeConnectionType() {
		// Toggle between the two flow control modes
        if(usbConnectionType == 512) {
        	usbConnectionType=256;
        } else {
            usbConnectionType=512;
        } 
        
        // The new mode is applied to the open device at once, and is also used on the next
        // connect.
        ftDev.setFlowControl(usbConnectionType, (byte)0,(byte) 0);
	}
	
	
 
	public boolean CheckCommsReady() {
		return false;
	}

	@Override
	public int Disconnect() {
		try {  
			ftDev.close();
		} catch (Exception ex) { 
			Log.e("TCPRead", "PortShutdownOutput Exception");
		}
		return 0;
	}

	@Override
	public int Read(byte[] buffer, int offset, int count) {
		int result = 0;
		try {
			synchronized(ftDev) {
				// The number of queued bytes is capped at count, so one call never copies beyond
				// the caller's request.
				result = ftDev.getQueueStatus();
			
				if (result > 0) {
					if(result > count) {
						result = count;
					}
						byte[] readBuffer = new byte[result];
						ftDev.read(readBuffer, result);
						System.arraycopy(readBuffer, 0, buffer, offset, result);
				}
			}
		} catch (Exception ex) {
			Log.e("TCPRead", "Read Exception");
		}
		return result;
	} 

	@Override
	public int Write(byte[] buffer, int offset, int count) {
		try {
			byte[] writeBuffer = new byte[count];
			System.arraycopy(buffer, offset, writeBuffer, 0, count);
			// The slice is copied first because the driver write takes a whole array and a length,
			// not an offset.
			ftDev.write(writeBuffer, count);
		} catch (IndexOutOfBoundsException ex) {
			Log.e("TCPWrite", "IndexOutOfBoundsException");
		} catch (NullPointerException ex) {
			Log.e("TCPWrite", "NullPointerException");
		} 
		return 0;
	}
}
