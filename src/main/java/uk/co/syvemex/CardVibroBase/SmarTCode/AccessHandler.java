/*
 * Drives a connect, configure and acquire cycle for the application's Device from a fixed-rate
 * Timer, taking one state step per tick and reporting each step to an AccessHandlerListener.
 * Callers build it with a listener, call init to start ticking, then call start to begin
 * connecting; restart, oaRestart and continues re-enter the cycle, and dispose stops the timer.
 * The mode field is the shared state: ticks and the control methods all lock timerTick, so a
 * control call waits for any running tick. Results reach the listener's thread through an Android
 * Handler, and finished samples are scaled into WaveData.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.syvemex.CardVibroBase.ListenerInterface.AccessHandlerListener;
import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.AccessStateOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.SensorTypeOption;
import uk.co.syvemex.CardVibroBase.Utility.ColourName;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.Utils;
import uk.co.syvemex.CardVibroBase.Utility.WaveData;
import uk.co.syvemex.CardVibroBase.WiFi.WiFi;

public class AccessHandler {

	/**
	 * Next step the tick will perform; it holds internal steps such as _Connecting and the USB
	 * handshake, and mirrors Device.getState() while receiving.
	 */
	private AccessStateOption mode = AccessStateOption.Ready;
	/**
	 * Set for the body of a tick and cleared in finally, so a tick that finds it set does nothing.
	 */
	private boolean inTimer = false;
	/**
	 * Set when a connection starts and cleared only when a completed acquisition is scaled.
	 */
	private boolean isRunning = false;
	private Timer myTimer = null;
	private Device myDevice = MyApp.getDevice();
	private AccessHandlerListener listener;

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this object; that thread needs a Looper.
	 */
	private Handler mHandler = new Handler();

	/**
	 * One step of the state machine; run is synchronized on this Runnable, which is the same lock
	 * the control methods take.
	 */
	private Runnable timerTick = new Runnable() {
		@Override
		public synchronized void run() {
			if (!inTimer) {
				inTimer = true;
				AccessStateOption handlerEnum = AccessStateOption.NoConnect;
				AccessHandlerDto dto = new AccessHandlerDto();
				try {
					// Losing Wi-Fi or the device link drops the connection from any state; the
					// next good tick turns NoConnect into Ready, so start must be called again.
					if ((!WiFi.WiFiWorking()) || (!WiFi.DeviceIsConnected())) {
						myDevice.Disconnect();
						mode = AccessStateOption.NoConnect;
						handlerEnum = AccessStateOption.NoConnect;
						dto.setTextColor(ColourName.SteelBlue);
					} else {
						handlerEnum = mode;

						if (mode == AccessStateOption.Ready || mode == AccessStateOption.NoConnect) {
							handlerEnum = AccessStateOption.Ready;
							mode = AccessStateOption.Ready;
						} else if (mode == AccessStateOption.StartConnection) {
							isRunning = true;
							handlerEnum = AccessStateOption.StartConnection;
							mode = AccessStateOption._Connecting;
						} else if (mode == AccessStateOption._Connecting) {
							// A failed connect is reported once and retried on the next tick via
							// StartConnection; a USB device not yet initialised goes through the
							// handshake first.
							if (!myDevice.Connect(CoreSettings.IsUSB, "")) {
								handlerEnum = AccessStateOption.ConnectionFailed;
								mode = AccessStateOption.StartConnection;
							} else {
								handlerEnum = AccessStateOption.ConnectionSuccess;
								if (CoreSettings.IsUSB && !myDevice.getInited()) {
									mode = AccessStateOption.USBRequestInit;
								} else {
									mode = AccessStateOption.StartRequest;
								}
							}
						} else if (mode == AccessStateOption.USBRequestInit) {
							// USB handshake: each request step writes and moves to its response
							// step, and every handshake tick reports StartRequest to the listener.
							String dump = "113342690\r";
							myDevice.write(dump);
							mode = AccessStateOption.USBResponseInit;
							handlerEnum = AccessStateOption.StartRequest;
						} else if (mode == AccessStateOption.USBResponseInit) {
							byte[] bt = new byte[1];
							int pos = 0;
							int count = 0;

							while (true) {
								int size = myDevice.read(bt, pos, bt.length);

								pos += size;

								// Polls every 50 ms for the one-byte reply, so this loop can hold
								// the tick for about 5 s.
								if (pos < bt.length) {
									try {
										Thread.sleep(50);
									} catch (Exception ex) {
									}
								} else {
									break;
								}

								// After more than 100 short polls the connection type is switched
								// and the init request is sent again.
								if (count > 100) {
									myDevice.changeConnectionType();
									mode = AccessStateOption.USBRequestInit;
									break;
								}

								count++;
							}

							String answer = new String(bt);

							// Any other answer leaves the mode at USBResponseInit unless the
							// timeout changed it, so the next tick reads again.
							if (answer.equals("1")) {
								mode = AccessStateOption.USBRequestMacAddress;
							}

							handlerEnum = AccessStateOption.StartRequest;
						} else if (mode == AccessStateOption.USBRequestMacAddress) {
							myDevice.write("get mac\r");
							mode = AccessStateOption.USBResponseMacAddress;
							handlerEnum = AccessStateOption.StartRequest;
						} else if (mode == AccessStateOption.USBResponseMacAddress) {
							byte[] bt = new byte[47];
							int pos = 0;
							int count = 0;

							// Waits until all 47 bytes arrive, and the bytes read are not used
							// afterwards; after more than 100 polls short of them (about 5 s) the
							// request is sent again.
							while (true) {
								int size = myDevice.read(bt, pos, bt.length);

								pos += size;

								if (pos < bt.length) {
									try {
										Thread.sleep(50);
									} catch (Exception ex) {
									}
								} else {
									break;
								}

								if (count > 100) {
									break;
								}

								count++;
							}

							mode = (pos < bt.length) ? AccessStateOption.USBRequestMacAddress : AccessStateOption.USBRequestTilde;
							handlerEnum = AccessStateOption.StartRequest;
						} else if (mode == AccessStateOption.USBRequestTilde) {
							myDevice.write("~");
							mode = AccessStateOption.USBResponseTilde;
							handlerEnum = AccessStateOption.StartRequest;
						} else if (mode == AccessStateOption.USBResponseTilde) {
							byte[] bt = new byte[2];
							int pos = 0;
							int count = 0;

							// As for the MAC address: after about 5 s short of 2 bytes the tilde
							// is sent again.
							while (true) {
								int size = myDevice.read(bt, pos, bt.length);

								pos += size;

								if (pos < bt.length) {
									try {
										Thread.sleep(50);
									} catch (Exception ex) {
									}
								} else {
									break;
								}

								if (count > 100) {
									break;
								}

								count++;
							}

							handlerEnum = AccessStateOption.StartRequest;
							if (pos < bt.length) {
								mode = AccessStateOption.USBRequestTilde;
							} else {
								mode = AccessStateOption.StartRequest;
								// Marks the device initialised, so later USB connections skip the
								// handshake.
								myDevice.setInited(true);
							}
						} else if (mode == AccessStateOption.StartRequest) {
							// Reports Acquiring while startRequest configures and runs the device,
							// leaving the mode at _Receiving.
							handlerEnum = AccessStateOption.Acquiring;
							startRequest();
						} else if (mode == AccessStateOption.Acquiring) {
							// Reached through continues: runs again with the existing
							// configuration.
							myDevice.Run();
							mode = AccessStateOption._Receiving;
						} else {
							handlerEnum = mode;

							try {
								if (myDevice != null) {
									int isComplete = myDevice.Complete();
									AccessStateOption deviceState = myDevice.getState();

									// Entering ReceiveBegin, ScalingComplete or ReceiveComplete
									// reports the last acquisition time and elapsed time, then
									// restarts timing for the next phase.
									if (deviceState != mode) {
										switch (deviceState) {
											case ReceiveBegin:
											case ScalingComplete:
											case ReceiveComplete:
												dto.setAcquisitionTimeMS(myDevice.AcquisitionTimeMilliseconds);
												dto.setElapsed(myDevice.Elapsed());
												myDevice.StartTiming();
												break;
											default:
												break;
										}

										Log.d("TimerTick", "State Changed from " + mode.toString() + " to "
												+ deviceState.toString());
									}

									mode = deviceState;
									handlerEnum = mode;

									// A negative Complete() result is taken as a finished
									// acquisition: samples are scaled and stored in WaveData, and
									// ConnectionEnd is reported.
									if (isComplete < 0) {
										double sensitivity = CoreSettings.DeviceSensitivity;

										if (CoreSettings.VP_Sensor == SensorTypeOption.ICP) {
											sensitivity *= 1.3;
										}

										// Converts raw samples to acceleration; with sensitivity
										// 100 and an acceleration scale of 1, scale is 1 / (100 ×
										// 1 / 1000) = 10, and an ICP sensor (130) gives 1 / 0.13,
										// about 7.69.
										double scale = 1.0
												/ (sensitivity * Utils.DetermineAccelerationScale() / 1000);

										WaveData.getInstance().setWaveData(myDevice.GetScaledSamples(scale,
												CoreSettings.SingleMeasurementFullScaleIndex));

										handlerEnum = AccessStateOption.ConnectionEnd;
										isRunning = false;
									}
								}
							} catch (Exception ex) {
							}
						}

				                // Only reached while the link is up; percentages, over-range and
				                // battery data come from the device on every such tick.
				                dto.setAcquisitionPercent(myDevice.PercentAcquisitionComplete());
				                dto.setDeliveryPercent(myDevice.PercentDeliveryComplete());
				                dto.setIsOverRange(myDevice.OverRange);

				                dto.setBatteryLevel(myDevice.getBatteryLevelVoltage());
				                dto.setIsBatteryCharging(myDevice.getBatteryCharging());
				                dto.setFirmwareVersion(myDevice.getFirmwareVersion());

				                // Battery thresholds in volts: above 2.45 is DarkSeaGreen, above
				                // 2.40 DarkOrange, above 2.30 Red; for example, 2.42 shows
				                // DarkOrange.
				                if (dto.getBatteryLevel() > 2.45) {
				                    dto.setTextColor(ColourName.DarkSeaGreen);
				                }
				                else if (dto.getBatteryLevel() > 2.40) {
				                    dto.setTextColor(ColourName.DarkOrange);
				                }
				                else if (dto.getBatteryLevel() > 2.30) {
				                    dto.setTextColor(ColourName.Red);
				                }
				                else if (dto.getBatteryLevel() > 0) {
				                    dto.setBatteryLevel(-1);
				                    myDevice.StartPowerSaving(0);
				                    myDevice.Disconnect();
				                    mode = AccessStateOption.NoConnect;
				                    handlerEnum = AccessStateOption.NoConnect;
				                    dto.setTextColor(ColourName.Red);
				                }
				                else {
				                    dto.setTextColor(ColourName.SteelBlue);
				                }
				}

					// update the application user interface
					final AccessStateOption handlerEnum2 = handlerEnum;
					// The listener runs later on mHandler's thread, and the tick does not wait for
					// it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStateChange(handlerEnum2, dto);
						}
					});
				}finally
				{
					inTimer = false;
				}

			}
		}
	};

	public AccessHandler(AccessHandlerListener listener){
		this.listener=listener;
	}

	public void init() {
		init(1000);
	}

	/**
	 * Ticks start at once and repeat every tick milliseconds, 1000 by default; with DeviceName
	 * "UsbVib" no timer is created, so nothing advances and dispose does nothing.
	 */
	public void init(int tick) {
		if (!"UsbVib".equals(CoreSettings.DeviceName)) {
			myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerTick.run();
				}
			}, 0, tick);
		}
	}

	public void dispose() {
		if (myTimer != null) {
			myTimer.cancel();
		}
	}

	/**
	 * Takes effect on the next tick; restart instead skips to configuring and running, and
	 * continues runs without reconfiguring.
	 */
	public void start() {
		synchronized (timerTick) {
			mode = AccessStateOption.StartConnection;
		}
	}

	public void restart() {
		synchronized (timerTick) {
			mode = AccessStateOption.StartRequest;
		}
	}

	/**
	 * Configures and starts acquisition on the caller's thread as soon as any running tick has
	 * finished, unlike restart, which waits for the next tick.
	 */
	public void oaRestart() {
		synchronized (timerTick) {
			startRequest();
		}
	}

	public void continues() {
		synchronized (timerTick) {
			mode = AccessStateOption.Acquiring;
		}
	}

	public int getSampleRateFromIndex(int index) {
		return myDevice.getSampleRateFromIndex(index);
	}

	public int getSamplesFromIndex(int index) {
		return myDevice.getSamplesFromIndex(index);
	}

	public double[] getSpectrum() {
		return myDevice.GetSpectrum();
	}

	public void emptySpectrum() {
		myDevice.EmptySpectrum();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public long getAcquisitionTimeMS() {
		return myDevice.AcquisitionTimeMilliseconds;
	}

	public int getSampleRate() {
		return myDevice.getSampleRate();
	}

	public void setSampleRate(int sampleRate) {
		myDevice.setSampleRate(sampleRate);
	}

	public double getResults(Device.ResultsOption spectraOption) {
		return myDevice.Results(spectraOption);
	}

	/**
	 * For the WMV application, internalADC is always true and the VP2001A setting replaces the
	 * sensor-type check.
	 */
	private void startRequest() {
        // Asks the listener for settings on every request, so changes made between runs take
        // effect.
        AccessComposeRequestDto requestDto = listener.onComposeRequest();
        boolean internalADC = CoreSettings.VP_Sensor.isIMVSensor();
        if (MyApp.getApplicationName()== MyApp.ApplicationEnum.WMV)
        	internalADC=true;

        boolean vp2001Sensor = CoreSettings.VP_Sensor.isVP2012A();
        if (MyApp.getApplicationName()== MyApp.ApplicationEnum.WMV)
        	vp2001Sensor=CoreSettings.VP2001A_Sensor;

		myDevice.ConfigureRequest(requestDto.getSampleRate(), requestDto.getSamples(), internalADC, vp2001Sensor, requestDto.getEnvelopeOption(), requestDto.getUseLPF() ? 1 : 0, requestDto.getUseHPF(), requestDto.getRangeIndex());
		myDevice.Run();
		mode = AccessStateOption._Receiving;
	}
}
