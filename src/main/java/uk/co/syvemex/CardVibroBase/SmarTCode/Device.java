/*
 * Drives an acquisition device over a serial or TCP link. Commands are built as comma-separated
 * eight-digit hex fields with a check digit and a carriage return, and are written to the link.
 * Replies arrive as fixed-size packets and are appended to one byte buffer until the expected
 * number of 16-bit words has arrived. The usual order is Connect, ConfigureRequest (signal path,
 * rate, count, gain and expected timings), then Request, then repeated Complete polls until it
 * returns -1. After that, ExtractSamples, GetScaledSamples and GetSpectrum/Results turn the bytes
 * into samples, status readings, a spectrum and summary figures.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import android.os.SystemClock;
import android.util.Log;

import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalData;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalFunctions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalDomainTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalScalesTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalSpecialTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.AccessStateOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.CollectionOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceWindowOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class Device {
    /**
     * Every packet starts with a 4-byte header whose first two bytes hold the payload length, low
     * byte first, so PayloadLength is 1454 bytes.
     */
    public static final int      HeaderLength = 4;
    public static final int      PacketLength = 1458;
    public static final int      PayloadLength = PacketLength - HeaderLength;
    public static final int      DefaultDeviceRawSampleCapacity = 1768765;
    /**
     * ExtractSamples sets OverRange when any decoded sample is at or beyond either bound.
     */
    public static int            RangeMinus = -32500;
    public static int            RangePlus = 32500;
    public static int            StreamExhaustedTickCount = 300;                                                  // Number of clock ticks after data has stopped flowing to declare complete
    public static int            TimeOutMarginTickCount = 3000;                                                   // Length in clock ticks that a request can take extra before timing out
    public static int            MinimumDeliveryTimeTickCount = 300;                                              // Minimum period of time added to the acquisition time for any Request to return
    public static int            MultiplierDeliveryTimeTickCount = 300;                                           // Amount to add for every 800 lines in the spectrum, from 400 lines upwards

    private DeviceLinkBase         Link = null;
    private AccessStateOption      accessState = AccessStateOption.Ready;
    public boolean ConnectedOnce = false;
    /**
     * Looked up by position through getSampleRateFromIndex; an index outside 0..9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[]           SampleRates =  new int[] { 76800, 51200, 38400, 25600, 12800, 5120, 2560, 1280, 640, 256 };
    private int[]           SampleCounts = new int[] { 256, 512, 1024, 2048, 4096, 8192, 16384, 32768 };
    /**
     * Indexed by the used gain index that the device reports in its third status word.
     */
    private int[]           Gains =        new int[] { 1, 2, 5, 10, 20, 50, 100, 200 };
    private short[]         ReceivedSamples = null;
    /**
     * Collects one packet across partial reads; PacketIndex is how many bytes of it are filled.
     */
    private byte[]          PacketBuffer = new byte[PacketLength];
    /**
     * ConfigureRequest sets this to 1 or 0.1, and GetScaledSamples divides by it.
     */
    public double Attenuation = 1;
    private int             PacketIndex = 0;
    private int             SampleRate = 76800;
    public int              SampleCount = 4096;
    /**
     * Gain is stored as the ConfigureRequest gain minus one, so passing gain 0 makes Gain equal -1
     * and selects autorange in RevBRequest.
     */
    public int              AutorangeGainIndex = -1;
    public int              SettlingTimeUS = 100000;
    private int             SignalPath = 0x0062;
    public boolean          OverRange = false;
    public boolean          AcquisitionInProgress = false;
    public boolean Connected = false;
    public long       AcquisitionTimeMilliseconds;
    public long       DeliveryTimeMilliseconds;                          // Information captured once acquisition complete
    public long             LastReceivedBytesTickCount;
    public long       FirstResponseTickCount;
    /**
     * Zero means HasTimedOut has not yet been called for the current request; RevBRequest resets
     * it.
     */
    public long       FirstTimeOutTestTickCount;
    public boolean            TimedOut;
    public boolean            LatchedComplete;                                   // Use this value to determine completion by latching the value rather than requiring the completion to be continuously evaluated afterwards
    public boolean            Aborted;
    public boolean            Error;

    // Timing information
    public long    AcquisitionTimeTickCount;                            // Expected acquisition time according to sampling rate and number of data points requested
    public long    RequestSentTickCount;                // Record time at which a request was issued
    public long    DeliveryTimeTickCount;                               // Expected total time from request sent to delivery

    public boolean PowerSaving;
    public boolean            Completed;

    // ------------------------------------------------------------

    private byte[]  ReceivedBuffer = new byte[5000000];
    private int     ReceivedIndex = 0;
    /**
     * Counts 16-bit words including the appended status words, so the byte target is
     * ExpectedSamples * 2.
     */
    private int     ExpectedSamples;
    private int             PacketCount = 0;
    private double[]      ScaledSamples;
    private double[]      Spectrum;
    private int             Gain = 1;
    /**
     * The three trailing words are battery level, charging flag plus firmware version, and the
     * gain index actually used.
     */
    private int             AppendedWordCount = 3;
    private int[]           RawStatus = new int[AppendedWordCount];
    /**
     * Set by StartTiming and read by Elapsed.
     */
    private long StartTime;

    // ====================================================

    private double           TimeSeriesRMS;
    private double           SpectraPeak;
    private double           SpectraRMS;
    private double           TimeSeriesPeak;

    public AccessStateOption getState() {return accessState;}
    private           double        privateBatteryLevelVoltage;
    public final double getBatteryLevelVoltage() {return privateBatteryLevelVoltage; }
    private final void setBatteryLevelVoltage(double value) {privateBatteryLevelVoltage = value;}

    private           boolean       privateBatteryCharging;
    public final boolean getBatteryCharging() {return privateBatteryCharging;}
    private           int           privateFirmwareVersion;
    public final int getFirmwareVersion() {return privateFirmwareVersion;}
    private final void setFirmwareVersion(int value) {privateFirmwareVersion = value;}

    private int privateUsedGainIndex;
    public final int getUsedGainIndex() { return privateUsedGainIndex;}
    public final void setUsedGainIndex(int value) {privateUsedGainIndex = value;}

    public int getSampleRateFromIndex(int AIndex) {return SampleRates[AIndex];}
    public int getSamplesFromIndex(int AIndex) {return SampleCounts[AIndex];}

    public final int[] getGains() { return Gains; }

    public final double getTimeSeriesRMS() { return TimeSeriesRMS; }
    public final double getSpectraPeak() { return SpectraPeak; }
    public final double getSpectraRMS() { return SpectraRMS; }
    public final double getTimeSeriesPeak() { return TimeSeriesPeak; }

    public int getSampleRate() {return SampleRate;}

    public void setSampleRate(int value) {SampleRate = value;}

    public enum ResultsOption {
        SpectraPeak, SpectraPeakPos, SpectraOverall, SpectraCrestFactor, SpectraInterval,
        TimeWavePeak, TimeWaveOverall, TimeWaveCrestFactor, TimeWaveInterval;

        public int getValue() { return ordinal(); }
        /**
         * Inverse of getValue; a value outside 0..8 throws ArrayIndexOutOfBoundsException.
         */
        public static ResultsOption forValue(int Value) {
            return values()[Value];
        }
    }

    /**
     * Clears only these two flags; Aborted and LatchedComplete are reset by RevBRequest instead.
     */
    public void ResetStatus() {
        TimedOut = false;
        Error = false;
    }

    /**
     * Link is assigned only in Connect, so every delegate to it needs a prior Connect call.
     */
    public String ReadString() {return Link.Read();}
    public int WriteString(String message) {return Link.Write(message);}

    public void setInited(boolean value) { Link.setInited(value); }
    public boolean getInited() { return Link.getInited(); }

    public Device() {
        accessState = AccessStateOption.Ready;
    }

    /**
     * Time since the request, as a share of the expected acquisition time. Example: 4096 samples
     * at 76800 give 53 ticks, so 26 ms after sending gives 100*26/53 = 49. The result is 0 when
     * idle, 100 when the expected time is zero, and is capped at 100.
     */
    public int PercentAcquisitionComplete() {
        int Result = 0;

        if (AcquisitionInProgress) {
            Result = 100;
            if (AcquisitionTimeTickCount != 0) {
                Result = (int)(100 * (SystemClock.elapsedRealtime() - RequestSentTickCount) / AcquisitionTimeTickCount);
            }

            if (Result > 100) {
                Result = 100;
            }
        }

        return Result;
    }

    /**
     * Time since the first reply bytes, as a share of the delivery allowance beyond acquisition.
     * Example: 4096 samples at 76800 give Delta = 953 - 53 = 900, so 450 ms after the first
     * response gives 50. The result stays 0 until a packet byte arrives.
     */
    public int PercentDeliveryComplete() {
        long Delta;
        int Result = 0;

        if (AcquisitionInProgress) {
            Delta = DeliveryTimeTickCount - AcquisitionTimeTickCount;
            if ((FirstResponseTickCount != 0) && (Delta != 0)) {
                Result = (int)(100 * (SystemClock.elapsedRealtime() - FirstResponseTickCount) / Delta);
            }

            if (Result > 100) {
                Result = 100;
            }
        }

        return Result;
    }

    /**
     * An empty request sends nothing and returns false; the send time is recorded after the write.
     */
    public boolean IssueRequestWiFiPassThru(String ARequest) {
        boolean Result;

        Result = false;
        if (!"".equals(ARequest)) {
            WriteString(ARequest);
            RequestSentTickCount = SystemClock.elapsedRealtime();

            Result = true;
        }

        return Result;
    }

    public String PollResponseWiFiPassThruString() {return(ReadString());}

    /**
     * Starts a request and always returns an empty string.
     */
    public final String Run() {
        Log.d("Run", "");

        Request();
        return "";
    }

    public void IssueConfiguredRequest() { Request(); }

    /**
     * The state is set to ReceiveBegin before the command goes out.
     */
    public final void Request() {
        accessState = AccessStateOption.ReceiveBegin;
        RevBRequest();
    }

    /**
     * Tests Link rather than Connected, so after Disconnect, which keeps the Link object, it still
     * reports the connection properties unless power saving is on.
     */
    public final String ConnectionString() {
        String Result;

        if (Link == null) {
            Result = "Not Connected";
        } else {
            if (PowerSaving) {
                Result = "In Power Saving Mode";
            } else {
                Result = "Connected using - " + Tools.ToCSV(Link.ConnectionProperties);
            }
        }

        return Result;
    }

    public final boolean isConnected() {return Connected;}
    /**
     * Unlike Results, applies no acceleration scale and does not compute the spectrum itself.
     * Index 1 is the peak bin's position. Example: peak at bin 800 of 1601 at rate 76800 gives
     * 800/1600 * 76800/2.56 = 15000. Any index other than 1 to 4 returns the spectrum peak.
     */
    public final double Property(int Index) {
        double Result = 0;

        switch (Index) {
            case 1:
                Result = ((double)Tools.PeakAbsoluteValueIndex(Spectrum) / (Spectrum.length - 1) * SampleRate / 2.56);
                break;
            case 2:
                TimeSeriesRMS = Tools.RMS(ScaledSamples);
                Result = TimeSeriesRMS;
                break;
            case 3:
                TimeSeriesPeak = Tools.PeakAbsoluteValue(ScaledSamples);
                Result = TimeSeriesPeak;
                break;
            case 4:
                // Uses the TimeSeriesPeak and TimeSeriesRMS cached by earlier calls for indices 3
                // and 2.
                Result = TimeSeriesPeak / TimeSeriesRMS;
                break;
            default:
                Result = Tools.PeakAbsoluteValue(Spectrum);
                break;
        }

        return Result;
    }

    /**
     * Zero-length rather than null, so GetSpectrum and Results will not recompute until Complete
     * nulls it on new data.
     */
    public final void EmptySpectrum() { Spectrum = new double[0]; }

    /**
     * Computes the spectrum on first use. Peak and overall values are scaled by the acceleration
     * scale and cached for the crest-factor cases.
     */
    public final double Results( ResultsOption Index) {
        double Result = 0;

        if (Spectrum == null) {
            GetSpectrum();
        }

        switch (Index) {
            case TimeWavePeak:
                TimeSeriesPeak = Tools.PeakAbsoluteValue(ScaledSamples) * Utils.DetermineAccelerationScale();
                Result = TimeSeriesPeak;
                break;
            case TimeWaveCrestFactor:
                // Both operands come from earlier TimeWavePeak and TimeWaveOverall calls, not from
                // this one.
                Result = TimeSeriesPeak / TimeSeriesRMS;
                break;
            case TimeWaveInterval:
                Result = 1 / (double)SampleRate;
                break;
            case TimeWaveOverall:
                TimeSeriesRMS = Tools.RMS(ScaledSamples) * Utils.DetermineAccelerationScale();
                Result = TimeSeriesRMS;
                break;
            case SpectraOverall:
                SpectraRMS = Tools.RMS(Spectrum) * Utils.DetermineAccelerationScale();
                Result = SpectraRMS;
                break;
            case SpectraPeakPos:
                Result = (double)Tools.PeakAbsoluteValueIndex(Spectrum) / (Spectrum.length - 1) * SampleRate / 2.56;
                break;
            case SpectraInterval:
                if (Spectrum.length < 2) {
                    Result = 0; // Flag an error condition
                } else {
                    // Example: rate 76800 and 1601 bins give 76800 / 3202, about 23.98.
                    Result = SampleRate / ((double)Spectrum.length * 2);
                }
                break;
            case SpectraCrestFactor:
                Result = SpectraPeak / SpectraRMS;
                break;
            case SpectraPeak:
            default:
                SpectraPeak = Tools.PeakAbsoluteValue(Spectrum) * Utils.DetermineAccelerationScale();
                Result = SpectraPeak;
                break;
        }

        return Result;
    }

    /**
     * Reuses the existing Link, so Connect must have run at least once; a return value of 1 from
     * Link.Connect counts as success.
     */
    public final boolean Reconnect() {
        boolean Result = true;
        if (Link.Connect() == 1) {
            Log.d("Reconnect", "Connected");
            Connected = true;
            PowerSaving = false;
        } else {
            Log.d("Reconnect", "NotConnected");
            Result = false;
        }

        return Result;
    }

    /**
     * The Link object is kept so Reconnect can reuse it; the method always returns true.
     */
    public final boolean Disconnect() {
        Log.d("Disconnect", "Link:" + (Link != null ? "LinkActive" : "LinkNull"));
        if (Link != null) {
            Link.setInited(false);
            Link.Disconnect();
        }

        Connected = false;
        return true;
    }

    /**
     * A new link is built only when not already connected: serial at 230400 with RTS/CTS when usb
     * is set, otherwise TCP to the configured address. OverRange is cleared in both branches.
     */
    public final boolean Connect(boolean usb, String comPort){
        boolean Result = true;
        if (!Connected) {
            if (usb) {
                Link = new DeviceLinkSerial(comPort + ",230400,RTS/CTS");
            } else {
                Link = new DeviceLinkTCP(CoreSettings.DeviceAddress);
            }
            Connected = Link.Connect() == 1;

            Log.d("Connect", "Connected:" + ConnectionString());
        } else{
            Log.d("Connect", "Already Connected");
            Connected = true;
        }
        OverRange = false;
        return Connected;
    }

    /**
     * Each setting is an id field followed by an eight-digit hex value. Clearing
     * AcquisitionInProgress makes Complete stop reading from the link.
     */
    public final boolean ProgramWLANProperties(int aChannel, int aTxPower) {
        String Command;

        Command = "0000000019," +
                String.format("%08X", aChannel) + ",0000001A," +
                String.format("%08X", aTxPower) + ",00000000," +
                "00000100,";
        Command += Tools.CheckDigit(Command) + "\r";

        AcquisitionInProgress = false;
        Link.Write(Command);

        return true;
    }

    // Power Saving Mode (Sleep, app exit, battery cut-off) _  seconds = 0
    // Power Saving Mode _  seconds > 0
    public final boolean StartPowerSaving(int seconds) {
        String Command;
        // A seconds value above 2147 overflows the int microsecond count.
        int uSeconds = seconds * 1000000;

        // Zero selects the short form without a duration; any other value sends the duration in
        // microseconds as hex.
        Command = (seconds == 0 ? "0000000000,00000040," : "0000000018," + String.format("%08X", uSeconds) + ",00000000,00000080,");
        Command += Tools.CheckDigit(Command) + "\r";

        AcquisitionInProgress = false;
        PowerSaving = true;

        Link.Write(Command);

        return true;
    }

    /**
     * Puts the receive state into its completed shape without data. ReceivedIndex becomes the full
     * byte count, the sample array holds SampleCount zeros, and the status readings are zeroed.
     */
    public final void ZeroSamples() {
        ReceivedIndex = ExpectedSamples * 2;
        int SamplesLength = (ReceivedIndex / 2) - AppendedWordCount;
        ReceivedSamples = new short[SamplesLength];
        setBatteryLevelVoltage(0.0);
        setFirmwareVersion(0);
        setUsedGainIndex(0);
    }

    /**
     * Decodes byte pairs, low byte first, into signed samples, then decodes the appended status
     * words that follow them.
     */
    public final void ExtractSamples() {
        int Value, BitField, i, p;

        int SamplesLength = (ReceivedIndex / 2) - AppendedWordCount;
        ReceivedSamples = new short[SamplesLength];
        Log.d("ExtractSamples", "Samples=" + ReceivedSamples.length);

        p = 0;
        i = 0;
        // Sign-extends 16-bit values. Example: bytes 0x00, 0x80 give 0x8000, which becomes
        // 0xFFFF8000, that is -32768.
        BitField = 0xFFFF << 16;
        OverRange = false;
        while (i < ReceivedIndex - AppendedWordCount * 2) {
            Value = (ReceivedBuffer[i + 1] & 0x000000FF) << 8 | (ReceivedBuffer[i] & 0x000000FF);

            if ((Value & 0x00008000) == 0x00008000) {Value |= BitField;}
            if ((Value <= RangeMinus) || (Value >= RangePlus)) {OverRange = true;}

            ReceivedSamples[p] = (short) Value;
            i += 2;
            p += 1;
        }

        // Extract STATUS from the words appended after the samples

        p = 0;
        // The last AppendedWordCount words go to RawStatus in the order received.
        while (i < ReceivedIndex) {
            RawStatus[p] = (ReceivedBuffer[i + 1] & 0x000000FF) << 8 | (ReceivedBuffer[i] & 0x000000FF);
            i += 2;
            p += 1;
        }

        setBatteryLevelVoltage(2.88 * RawStatus[0] / 700.0);

        // STATUS WORD (1)
        // MISC Bits     - D15
        // FIRMWARE VER  - D14 to D0
        // -------------------------------------
        privateBatteryCharging = (RawStatus[1] & 0x00008000) == 0x00008000;
        privateFirmwareVersion = RawStatus[1] & 0x00007FFF;
        // GetScaledSamples picks its divisor with this index, so the scaling follows the gain the
        // device reports, not the gain that was requested.
        setUsedGainIndex(RawStatus[2]);
    }

    /**
     * Needs ExtractSamples or ZeroSamples first. Example: sample 16384 gives 0.5, and with gain 1,
     * attenuation 1 and scale 1 that is 1.5 * 0.5 = 0.75 before the mean is removed.
     */
    public final double[] GetScaledSamples(double Scale, int StatusIndex) {
        int i;

        ScaledSamples = new double[ReceivedSamples.length];

        double Total = 0;
        double ScaledGain = Gains[privateUsedGainIndex];
        if (ScaledGain == 0) {
            ScaledGain = 1;
        }
        for (i = 0; i < ReceivedSamples.length; i++) {
            double sample = ReceivedSamples[i] / 32768.0;
            ScaledSamples[i] = (1.5 / (Attenuation * ScaledGain)) * Scale * sample;
            Total += ScaledSamples[i];
        }

        // Subtracting the mean removes any DC offset, so later RMS figures reflect only the
        // varying part.
        double Average = Total / ReceivedSamples.length;

        for (i = 0; i < ReceivedSamples.length; i++) {
            ScaledSamples[i] = ScaledSamples[i] - Average;
        }

        Log.d("GetScaledSamples", "Scale: " + Scale + ", Gain: " + ScaledGain + ", Samples: " + ReceivedSamples.length);
        return ScaledSamples;
    }

    /**
     * Computed only while Spectrum is null and cached after that. It reads ScaledSamples, so
     * GetScaledSamples must have run since the last acquisition.
     */
    public final double[] GetSpectrum() {
        if (Spectrum == null) {
            SignalData Signal = new SignalData();

            Signal.Data = Utils.Copy(ScaledSamples);
            Signal.DomainType = SignalDomainTypes.Acceleration;
            Signal.SampleRate = getSampleRate();
            Signal.Scale = SignalScalesTypes.Normal;
            Signal.SignalType = SignalTypes.TimeWaveform;
            Signal.SpecialType = SignalSpecialTypes.Normal;


            // The window is matched by enum name from the configured index; a name missing from
            // WindowEnum makes valueOf throw IllegalArgumentException.
            Enumerations.WindowEnum win = Enumerations.WindowEnum.valueOf(TraceWindowOption.forValue(CoreSettings.DeviceWindowTypeIndex).name());
            SignalFunctions.FFT(Signal, win);

            Spectrum = Utils.Copy(Signal.Data);
        }
        Log.d("Spectrum", "Len=" + Spectrum.length);
        return Spectrum;
    }


    /**
     * Milliseconds since StartTiming, on the boot-relative clock, so it is not affected by
     * wall-clock changes.
     */
    public final long Elapsed() {
        return SystemClock.elapsedRealtime() - StartTime;
    }
    public final void StartTiming() {
        StartTime = SystemClock.elapsedRealtime();
    }


    /**
     * Only stores settings and expected timings; nothing is sent until Request. Example: external
     * ADC, sensor flag set, enveloper 0, opLPF 1 and opHPF false give 0x0101 | 0x0002 | 0x0010 |
     * 0x0040 = 0x0153.
     */
    public final void ConfigureRequest(
            int rate,
            int count,
            boolean internalADC,
            boolean VP2001ASensor,
            int enveloper,
            int opLPF,
            boolean opHPF,
            int gain) {

        SignalPath = 0x0000;
        if (internalADC) {
            SignalPath |= 0x0200;
        } else {
            SignalPath |= 0x0101;
        }

        if (VP2001ASensor) {
            Attenuation = 1;
            SignalPath |= 0x0002;
        } else {
            Attenuation = 0.1;
        }

        switch (enveloper) {
            case 1:
                SignalPath |= 0x0008;
                break;
            case 2:
                SignalPath |= 0x0004;
                break;
            // Enveloper 3 adds no envelope bit and no low-pass bit.
            case 3:
                break;
            default:
                if (opLPF == 1) {
                    SignalPath |= 0x0010;
                } else {
                    SignalPath |= 0x0020;
                }
                break;
        }

        if (!opHPF) {
            SignalPath |= 0x0040;
        }

        SampleRate = rate;
        SampleCount = count;
        Gain = gain - 1;
        SetTimingParameters();
    }

    /**
     * Uses integer milliseconds: 256 samples at 76800 gives 3. For 32768 samples at 76800,
     * acquisition is 426, lines are 32768*100 >> 8 = 12800, and 12800/800 * 300 = 4800 is added,
     * for 5526 in all. A SampleRate of 0 throws ArithmeticException.
     */
    public void SetTimingParameters() {
        int RateBasedHeaderExcess;

        // Set expected timing parameters

        AcquisitionTimeTickCount = (SampleCount * 1000) / SampleRate;
        AcquisitionTimeMilliseconds = AcquisitionTimeTickCount;

        DeliveryTimeTickCount = AcquisitionTimeTickCount + MinimumDeliveryTimeTickCount;

        RateBasedHeaderExcess = (SampleCount * 100) >> 8;                 // Spectrum lines, i.e. SampleCount / 2.56
        if (RateBasedHeaderExcess >= 400) {                               // Enforce a minimum number of lines before extra time is applied
            DeliveryTimeTickCount += (RateBasedHeaderExcess / 800) * MultiplierDeliveryTimeTickCount;
        }
    }

    /**
     * The measured delivery time, recorded when the last byte arrives.
     */
    public void UpdateTimingParameters() {
        DeliveryTimeMilliseconds = SystemClock.elapsedRealtime() - RequestSentTickCount;
    }

    /**
     * Latches because Complete returns -1 only on the call that extracts the samples; later calls
     * return the byte count again.
     */
    public boolean DialogComplete() {
        if (Complete() == -1) {
            LatchedComplete = true;
        }

        return LatchedComplete;
    }

    /**
     * The first call only records the start, so the timeout runs from the first poll rather than
     * from the send. The limit is the expected delivery time plus TimeOutMarginTickCount. This
     * method does not set the TimedOut field.
     */
    public boolean HasTimedOut() {
        boolean Result;

        Result = false;

        if (FirstTimeOutTestTickCount == 0) {
            FirstTimeOutTestTickCount = SystemClock.elapsedRealtime();
        } else {
            if ((SystemClock.elapsedRealtime() - FirstTimeOutTestTickCount) > (DeliveryTimeTickCount + TimeOutMarginTickCount)) {
                Result = true;
            }
        }

        return Result;
    }

    public boolean CollectionComplete() {
        return Complete() == -1;
    }

    // Returns -1 once the acquisition has completed, otherwise the number of bytes received so far
    public final int Complete() {
        int  BytesRead;

        int Result = -1;

        if (AcquisitionInProgress) {
            // The final packet only marks ReceiveComplete inside the read loop; extraction and the
            // -1 result come on the next poll.
            if (ReceivedIndex == ExpectedSamples * 2) {
                ExtractSamples();
                accessState = AccessStateOption.ScalingComplete;
                AcquisitionInProgress = false;
                return Result;
            } else {
                // Drains every read the link has ready and stops at the first read of zero bytes.
                while (true) {
                    BytesRead = Link.Read(PacketBuffer, PacketIndex, (PacketBuffer.length - PacketIndex));

                    if (BytesRead == 0) {
                        // not reading anything; an aborted stream is finished once it has gone quiet
                        if (Aborted && (LastReceivedBytesTickCount != 0)) {
                            // An aborted stream is treated as finished, with zeroed samples, once
                            // more than StreamExhaustedTickCount ms pass with no new bytes.
                            if ((SystemClock.elapsedRealtime() - LastReceivedBytesTickCount) > StreamExhaustedTickCount) {
                                ZeroSamples();
                                accessState = AccessStateOption.ScalingComplete;
                                AcquisitionInProgress = false;
                                return Result;
                            }
                        }
                        break;
                    }

                    if (FirstResponseTickCount == 0) {
                        FirstResponseTickCount = SystemClock.elapsedRealtime();
                    }
                    LastReceivedBytesTickCount = SystemClock.elapsedRealtime();

                    PacketIndex += BytesRead;
                    // Reads ask only for the space left in PacketBuffer, and a packet is handed on
                    // only when exactly full.
                    if (PacketIndex == PacketLength) {
                        PacketIndex = 0;

                        if (ReceivedIndex == 0) {
                            accessState = AccessStateOption.ReceiveBegin;
                        }
                        if (OnReceive(PacketBuffer)) {
                            if (ReceivedIndex == ExpectedSamples * 2) {
                                accessState = AccessStateOption.ReceiveComplete;
                                // Nulling the spectrum makes GetSpectrum recompute from the new
                                // data.
                                Spectrum = null;
                                UpdateTimingParameters();
                            }
                        } else {
                            // After a rejected packet, reading goes on until the stream falls
                            // quiet and the abort branch ends the acquisition.
                            Aborted = true;
                        }
                    }
                }
            }
        }

        // Also reached when idle, so after a completed acquisition this returns the final byte
        // count rather than -1.
        Result = ReceivedIndex;
        return Result;
    }

    public final boolean AcceptPacket(byte[] APacket) {
        // This local hides the class constant and is read from the packet header, low byte first.
        int PayloadLength = ((APacket[0] & 0x000000FF) + ((APacket[1] & 0x000000FF) << 8));
        boolean Result = false;

        int ReceiveLimit = Math.min(ExpectedSamples * 2, ReceivedBuffer.length);

        // The payload must fit both the packet and the bytes still expected. Example: 4099 words
        // need 8198 bytes; after five full payloads (7270 bytes), the sixth may carry at most 928.
        if ((PayloadLength <= (APacket.length - HeaderLength)) && (PayloadLength <= (ReceiveLimit - ReceivedIndex))) {
            ReceivedIndex += Tools.AppendBytes(ReceivedBuffer, ReceivedIndex, APacket, HeaderLength, PayloadLength);

            Result = true;
        }
        return Result;
    }

    /**
     * Counts each accepted packet; a rejected one leaves PacketCount unchanged.
     */
    public final boolean OnReceive(byte[] buffer) {
        boolean Result;

        if (AcceptPacket(buffer)) {
            PacketCount += 1;

            Result = true;
        } else {
            Result = false;
        }

        return Result;
    }

    public final void RevBRequest() {
        int             GainParam;
        String          Command;


        // For the autorange Gain the device is sent a gain of 0
        if (Gain == AutorangeGainIndex) {
            GainParam = 0;
        } else {
            GainParam = Gain;
        }

        // Adds the trailing status words to the requested count so the receive target includes
        // them.
        ExpectedSamples = (SampleCount + AppendedWordCount);

        Command = "0000000001," +                     // Sample Rate
                String.format("%08X", SampleRate) +
                ",00000002," +                                              // Sample Count
                String.format("%08X", SampleCount) +
                ",00000003," +                                              // Signal Path
                String.format("%08X", SignalPath) +
                ",00000004," +                                              // Gain
                String.format("%08X", GainParam) +
                ",00000005,00000000," +
                "00000006," +                                               // Settling Time
                String.format("%08X", SettlingTimeUS) +
                ",00000007,00000010,00000000,00000003,";

        // Autorange sends the rate and the smaller of rate and count as initial settings; fixed
        // gain sends zeros for both fields.
        if (Gain == AutorangeGainIndex) {                                    // Auto-range Initial Sample Count and Sample Rate
            Command += "0000001B," +
                    String.format("%08X", SampleRate) +
                    ",0000001C," +
                    String.format("%08X", Math.min(SampleRate, SampleCount)) + ",";
        } else {
            Command += "0000001B,00000000,0000001C,00000000,";
        }

        int RawSpeed = (SampleRate != 51200 ? Tools.FrontEndSamplingFrequency : 51200);                // Input rate: 51200 only when requested, otherwise 76800
        Command += "0000001F," + String.format("%08X", RawSpeed) + ",";

        Command += Tools.CheckDigit(Command) + "\r";

        // Reset Receive Routine
        PacketCount = 0;
        PacketIndex = 0;
        ReceivedIndex = 0;

        AcquisitionInProgress = true;
        TimedOut = false;
        Aborted = false;
        LatchedComplete = false;
        LastReceivedBytesTickCount = 0;
        FirstTimeOutTestTickCount = 0;

        Link.Write(Command);

        // Recorded after the write, so progress and delivery timings exclude the write itself.
        RequestSentTickCount = SystemClock.elapsedRealtime();
        FirstResponseTickCount = 0;
    }

    /**
     * Sends a header with the image length and checksum, waits one second, then writes the raw
     * image. An interrupt during the wait is only printed and the image is still sent.
     */
    public final void UpgradeFirmware(byte[] Buffer) {
        int CheckSum;
        String Command;

        CheckSum = Tools.SimpleCheckSum(Buffer);
        Command = "01" +
                String.format("%08X", Buffer.length) + "," +
                String.format("%08X", CheckSum) + ",";

        Command += Tools.CheckDigit(Command) + "\r";

        Link.Write(Command);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Link.Write(Buffer, 0, Buffer.length);
    }

    /**
     * Overall collections go to CollectOverall and every other option goes to CollectTrace.
     */
    public final void Collect(Request Request) {
        if ((Request.getCollection()== CollectionOption.Overall)) {
            CollectOverall(Request);
        } else {
            CollectTrace(Request);
        }
    }

    public final void CollectOverall(Request Request) {

    }

    public final void CollectTrace(Request Request) {

    }

    /**
     * String.getBytes() encodes with the platform default charset.
     */
    public final void write(String cmd) {
        byte[] bt = cmd.getBytes();
        Link.Write(bt, 0, bt.length);
    }

    public final int read(byte[] cache, int startIndex, int lengthLeft) {
        return Link.Read(cache, startIndex, lengthLeft);

    }

    public final void changeConnectionType() {
        Link.changeConnectionType();
    }
}
