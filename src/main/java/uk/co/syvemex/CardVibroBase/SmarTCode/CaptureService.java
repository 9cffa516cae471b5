/*
 * Android service that owns one Device for a capture. Each start command connects the device,
 * builds its request from the current settings, then runs it. Destroy disconnects the device and
 * drops it. Bound clients reach the running service, and through it the public device field, via
 * the binder's getService.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

public class CaptureService extends Service {
	static final int myID = 1234;

	private final IBinder binder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// The same binder instance is returned on every bind, so all clients share this service
		// object.
		return binder;
	}

	public Device MyDevice;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("CaptureService", "onCreate");
		// The device is created once per service lifetime here, so it exists before any start
		// command runs.
		MyDevice = new Device();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CaptureService", "onStartCommand");
		onStart(intent, startId);
        // NOT_STICKY means the system does not recreate the service to redeliver work if it is
        // killed after this start.
        return START_NOT_STICKY;
    } 	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("CaptureService", "onStart");

		// The order matters: the device is connected, then configured by ComposeRequest, and only
		// then run.
		MyDevice.Connect(false, "");
		ComposeRequest();
		MyDevice.Run();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("CaptureService", "onDestroy");
		// Clearing the field after disconnecting means any later start on this instance would fail
		// on a null device.
		MyDevice.Disconnect();
		MyDevice = null;
	}

	public class ServiceBinder extends Binder {
		public CaptureService getService() {
			return CaptureService.this;
		}
	}

	public void ComposeRequest() {
		Log.d("CaptureService", "ComposeRequest");
		// The sensor flag comes from the configured VP sensor, except for the WMV application,
		// which takes its flag from a separate setting.
		boolean vpSensor = CoreSettings.VP_Sensor.isIMVSensor();
		if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
			vpSensor = CoreSettings.VP2001A_Sensor;
		
		// Frequency and line counts are stored as indexes and converted by the device. The
		// high-pass argument is true only when the setting equals 1.
		MyDevice.ConfigureRequest(MyDevice.getSampleRateFromIndex(CoreSettings.DeviceEndFrequencyIndex), MyDevice.getSamplesFromIndex(CoreSettings.DeviceLinesIndex), vpSensor, CoreSettings.DeviceFEUnity2Hz, GetEnvelopeOption(), CoreSettings.DeviceLPFilter, CoreSettings.DeviceHPFilter == 1, CoreSettings.DeviceFullScaleIndex);
	}
	
	private int GetEnvelopeOption() {
		return 0;
	}
}
