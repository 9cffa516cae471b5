/*
 * Static helpers for unit labels, frequency and line limits, signal conversion, severity bands and
 * database files, mostly steered by the shared static settings in CoreSettings and MyApp, so
 * results follow whatever those hold at call time. Analysis turns a raw acceleration record into
 * acceleration, velocity or displacement and writes its RMS, peak and crest factor into a
 * DataResults. The nested Data class walks the plant, machine and point hierarchy, deleting each
 * point's stored wave and FFT files and control rows before the rows that own them. The database
 * file cvndb1.db moves between the app's database folder, CoreSettings.DatabaseFolder and the
 * bundled assets through ImportDatabase, ExportDatabase and DemoDatabase, each of which streams
 * through CopyDB. CheckDatabase runs the import first and falls back to the demo asset only when
 * no app database results.
 */
package uk.co.syvemex.CardVibroBase.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Date;

import uk.co.syvemex.CardVibroBase.CP3.Signal.BinPositions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalData;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalFunctions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalInfo;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalDomainTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalScalesTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalSpecialTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;
import uk.co.syvemex.CardVibroBase.Database.DatabaseLayer;
import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFT;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOA;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWV;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPoint;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPointHelper;
import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceMeasTypeOption;

/**
 * All members are static and the class keeps no instance state; the nested types are plain holders
 * filled and read by the methods below.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class HMI 
{
	// Constant
    public static final String[] getDeviceTraceDurationOptionsOA = { "0.1", "0.5", "1" };
    
    /**
     * Matches getDeviceTraceDurationOptionsOA by index, so the position of a chosen label gives
     * its number, e.g. index 1 gives 0.5.
     */
    public static final double[] getDurationOA = { 0.1, 0.5, 1 };	
	
	// Enum
    public static enum UnitType
    {
    	/**
    	 * The unit choice picks the labels in the get*Units methods: ISOg gives g, mm/s and um;
    	 * English gives g, inch/s and mil; ISOmps gives m/s^2, mm/s and um. The severity tables
    	 * also branch on it.
    	 */
    	ISOg,
    	English,
    	ISOmps
    }
    
    // Struct	
	public static class MemoryInfo2
	{
		/**
		 * Filled only by GetMemoryInfo: the App fields are heap figures in KB, the OA, FFT and WV
		 * fields are record counts against fixed capacities, and the File fields are KB of stored
		 * files and of usable space.
		 */
		public int AppAvailable;
		public int AppInUse;
	    public int FFTAvailable;
	    public int FFTInUse;
	    public int FileAvailable;
	    public int FileInUse;
	    public int OAAvailable;
	    public int OAInUse;
	    public int WVAvailable;
	    public int WVInUse;
	}
	
	/**
	 * Pairs a database ID with a label; toString returns Text, so anything that renders the object
	 * as a string shows the label rather than the ID.
	 */
	public static class StringID
	{
		public long ID;
		public String Text;
		
		@Override
		public String toString() 
		{
			return Text;
		}			
	}
	
	/**
	 * One band of a severity scale from From to To; each Get*Severitys method builds four bands
	 * that meet end to end, the last ending at Double.MAX_VALUE.
	 */
	public static class Severity
	{
		public double From;
		public double To;
		public String Text;
		
		@Override
		public String toString() 
		{
			return Text;
		}			
	}

	/**
	 * RMS, peak and crest factor per measurement kind. Analysis writes only the A, V and D groups,
	 * and for displacement sets RMS and crest to 0; it does not touch the E1 to E4 fields or any
	 * Taken flag, which keep their defaults unless other code sets them.
	 */
	public static class DataResults
	{
		public double ACF;
		public double APeak;
		public double ARMS;
		public double DCF;
		public double DPeak;
		public double DRMS;
		public double E1CF;
		public double E1Peak;
		public double E1RMS;
		public double E2CF;
		public double E2Peak;
		public double E2RMS;
		public double E3CF;
		public double E3Peak;
		public double E3RMS;
		public double E4CF;
		public double E4Peak;
		public double E4RMS;
		public double VCF;
		public double VPeak;
		public double VRMS;
		public boolean ATaken = false;
		public boolean VTaken = false;
		public boolean DTaken = false;
		public boolean E1Taken = false;
		public boolean E2Taken = false;
		public boolean E3Taken = false;
		public boolean E4Taken = false;
	}
	
	/**
	 * A machine or point memo as read by GetMachineMemos or GetPointMemos, with a selection flag
	 * that is never stored in the database; ID holds the memo row ID, the value DeleteMemo takes.
	 */
	public static class MemoDetail
	{
    	private boolean selected = false;
		public Long ID;
		public Date Taken;
		public String Memo1;
		public String Memo2;
		public String Memo3;
		public String Memo4;
		public String Memo5;
		public String Memo6;
		
		public boolean isSelected() 
		{
			return selected;
		}

		public void setSelected(boolean selected) 
		{
			this.selected = selected;
		}	
	}
	
	// Methods
	public static int GetFMaxLimit(TraceMeasTypeOption mode)
	{
        // Any mode not listed in the switch keeps this 30000 upper frequency.
        int result = 30000;
        
        switch (mode)
        {
        	case A:
        		result = 30000;
        		break;
        	case V:
        		result = 1000;
        		break;
        	case D:
        		result = 250;
        		break;
        	case SE1:
                // SE1 is the only mode whose limit depends on the running application: 125 under
                // WMV and 50 otherwise.
                if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
                {
    				result = 125;
                }
                else
                { 	
                	result = 50;
                }
                break;
        	case SE2:
                result = 1000;
                break;
        	case SE3:
                result = 10000;
                break;
        	case SE4:
                result = 15000;
                break;
        }
        return result;
	}

	public static int GetFMinLimit(TraceMeasTypeOption mode)
	{
        // Only SE3 and SE4 have a lower frequency bound. Together with GetFMaxLimit this gives SE3
        // a 1000 to 10000 range and SE4 a 5000 to 15000 range, while every other mode starts at 0.
        int result = 0;
        
        switch (mode)
        {        	
        	case SE3:
                result = 1000;
                break;
        	case SE4:
                result = 5000;
                break;
        }
        return result;
	}

	public static int GetLinesLimit(TraceMeasTypeOption mode, int FMAX)
	{
        // Modes with no case below, such as A, V and D, keep 12800 lines under both applications.
        int result = 12800;
        
        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
        {
        	switch (mode)
        	{
        		case SE1:
                    result = 800;
                    break;
        		case SE2:
                    // Lines halve as FMAX halves: 1000 or more gives 6400, 500 gives 3200, 250
                    // gives 1600 and 125 gives 800. Below 125 no branch matches and the 12800
                    // default stands, so FMAX 100 returns 12800.
                    if (FMAX >= 1000)
                    {
                        result = 6400;
                    }
                    else
                    {
                        if (FMAX >= 500)
                        {
                            result = 3200;
                        }
                        else
                        {
                            if (FMAX >= 250)
                            {
                                result = 1600;
                            }
                            else
                            {
                                if (FMAX >= 125)
                                {
                                    result = 800;
                                }
                            }
                        }
                    }
                    break;
        		case SE3:
                    // SE3 and SE4 use a two-step ladder. An FMAX under the lower threshold (1000
                    // for SE3, 5000 for SE4) leaves 12800, and with GetFMinLimit that only happens
                    // below the mode's minimum frequency.
                    if (FMAX >= 2500)
                    {
                        result = 6400;
                    }
                    else
                    {
                        if (FMAX >= 1000)
                        {
                            result = 1600;
                        }
                    }
                    break;
        		case SE4:
                    if (FMAX >= 10000)
                    {
                        result = 6400;
                    }
                    else
                    {
                        if (FMAX >= 5000)
                        {
                            result = 3200;
                        }
                    }
            		break;
        	}
        }
        else
        {		
    		switch (mode)
    		{
    			// SE1 has no break, so it runs on into the shared ladder, whose last test FMAX <
    			// 250 catches every value the others miss. The 800 is therefore always
    			// overwritten: SE1 at FMAX 1000 returns 6400, and at FMAX 100 it returns 800.
    			case SE1:
                    result = 800;
    			case SE2:
    			case SE3:
    			case SE4:
                    if (FMAX >= 1000)
                    {
                        result = 6400;
                    }
                    else
                    {
                        if (FMAX >= 500)
                        {
                            result = 3200;
                        }
                        else
                        {
                            if (FMAX >= 250)
                            {
                                result = 1600;
                            }
                            else
                            {
                                if (FMAX < 250)
                                {
                                    result = 800;
                                }
                            }
                        }
                    }
                    break;
    		}
        }
        return result;
	}
	
	public static String getAccelerationUnits()
	{
		String result;
		
        // Only ISOmps gives metric acceleration; ISOg and English both report acceleration in g.
        if (CoreSettings.Units == UnitType.ISOmps)
        {
            result = "m/s^2";
        }
        else
        {
            result = "g";
        }
        return result;		
	}

	public static String getVelocityUnits()
	{
		String result;
		
        // Velocity and displacement labels depend only on whether the setting is English.
        if ((CoreSettings.Units == UnitType.ISOmps) || (CoreSettings.Units == UnitType.ISOg))
        {
            result = "mm/s";
        }
        else
        {
            result = "inch/s";
        }
        return result;		
	}

	public static String getDisplacementUnits()
	{
		String result;
		
        if ((CoreSettings.Units == UnitType.ISOmps) || (CoreSettings.Units == UnitType.ISOg))
        {
            result = "um";
        }
        else
        {
            result = "mil";
        }
        return result;		
	}

	public static String getEUnits()
	{
		String result;
		
        // Uses the same split as getAccelerationUnits, with E appended.
        if (CoreSettings.Units == UnitType.ISOmps)
        {
            result ="m/s^2E";
        }
        else
        {
            result = "gE";
        }
        return result;		
	}

	public static SignalData Analysis(DataResults aResults, double[] aData, double aSampleRate, SignalDomainTypes aSignalType, boolean aSpectral)
	{
	    SignalData signalData = new SignalData();
	    double scale = 1.0;
	    
	    signalData.Data = Utils.Copy(aData);
	    // DomainType stays Acceleration through the conversion and the statistics below, and takes
	    // the requested aSignalType only just before return.
	    signalData.DomainType = SignalDomainTypes.Acceleration;
	    signalData.SampleRate = aSampleRate;
	    signalData.Scale = SignalScalesTypes.Normal;
	    // aSpectral marks aData as a spectrum. It sets the SignalType and decides whether low bins
	    // are cleared before velocity or displacement conversion.
	    if (aSpectral)
	    {
	    	signalData.SignalType = SignalTypes.FFT;
	    }
	    else
	    {
	    	signalData.SignalType = SignalTypes.TimeWaveform;
	    }	
	    signalData.SpecialType = SignalSpecialTypes.Normal;
	    if (aSignalType == SignalDomainTypes.Acceleration)
	    {
	        // Acceleration data is only rescaled; ScaleData is skipped when the factor is exactly
	        // 1.0, leaving the data as given.
	        scale = Utils.DetermineAccelerationScale();
	        if (scale != 1.0)
	        {
	            signalData.Data = Utils.ScaleData(signalData.Data, scale);
	        }
	    }
	    else
	    {
	        if (aSignalType == SignalDomainTypes.Velocity)
	        {
	            // The velocity factor handed to SignalFunctions.Velocity is the Utils velocity
	            // scale times 9810.0, and the displacement scale is passed alongside it.
	            scale = 9810.0 * Utils.DetermineVelocityScale();
	            if (aSpectral)
	            {
	                BinPositions bp = new BinPositions();
	                // For a spectrum, the bins that CalculateBinRange gives for 0.0 to 5.0 are set
	                // to zero before conversion, so that lowest band adds nothing to the velocity
	                // result or its statistics.
	                SignalInfo.CalculateBinRange(signalData, 0.0, 5.0, bp);
	                for (int i=bp.StartPos; i<=bp.EndPos; i++) signalData.Data[i] = 0.0;
	            }
	            SignalFunctions.Velocity(signalData, scale, Utils.DetermineDisplacementScale());
	            // After conversion, for a spectrum or a waveform alike, the ends are cleared. Let
	            // n be the point count times 0.01, truncated. With 1000 points n is 10: the first
	            // loop zeroes indices 0 to 9, and the second, which stops above 1000 - 10, zeroes
	            // 991 to 999. Fewer than 100 points gives n of 0, and then neither loop clears
	            // anything.
	            for (int loop=0; loop<(int)(signalData.Data.length*0.01); loop++) signalData.Data[loop] = 0.0;
	            for (int loop=signalData.Data.length-1; loop>(signalData.Data.length-(int)(signalData.Data.length*0.01)); loop--) signalData.Data[loop] = 0.0;
	        }
	        else
	        {
	            if (aSignalType == SignalDomainTypes.Displacement)
	            {
	                // Displacement uses 1000 times the Utils displacement scale, while
	                // SignalFunctions.Displacement receives a fixed 9810.0 as its other factor.
	                // The low-bin and edge clearing repeat the velocity branch.
	                scale = 1000 * Utils.DetermineDisplacementScale();
	                if (aSpectral)
	                {
	                    BinPositions bp = new BinPositions();
	                    SignalInfo.CalculateBinRange(signalData, 0.0, 5.0, bp);
	    	            for (int i=bp.StartPos; i<=bp.EndPos; i++) signalData.Data[i] = 0.0;
	                }
	                SignalFunctions.Displacement(signalData, 9810.0, scale);
		            for (int loop=0; loop<(int)(signalData.Data.length*0.01); loop++) signalData.Data[loop] = 0.0;
		            for (int loop=signalData.Data.length-1; loop>(signalData.Data.length-(int)(signalData.Data.length*0.01)); loop--) signalData.Data[loop] = 0.0;
	            }
	        }
	    }
	        
	    // Statistics are computed only when a results holder is passed; the converted SignalData
	    // is returned either way.
	    if (aResults != null)
	    {
		    // Peak, overall RMS and crest factor are all taken from the converted data, so the
		    // values zeroed above count as zeros in them.
		    double peak = SignalInfo.Peak(signalData).Value;
		    // For spectra DCF holds the position of the peak
	        if (aSpectral) aResults.DCF = SignalInfo.Peak(signalData).Position;
		    double rms = SignalInfo.Overall(signalData);
		    double crest = SignalInfo.CrestFactor(signalData);
		    
		    if (aSignalType == SignalDomainTypes.Acceleration)
		    {
		       	aResults.ARMS = rms;
		       	aResults.APeak = peak;
		       	aResults.ACF = crest;
		       	
		        Log.d("Analysis", "ARMS: " + rms + ", APK:" + peak + ", Scale: " + scale);
		    }
		    else
		    {
		        if (aSignalType == SignalDomainTypes.Velocity)
		        {
		           	aResults.VRMS = rms;
		           	aResults.VPeak = peak;
		           	aResults.VCF = crest;
		           	
		           	Log.d("Analysis", "VRMS: " + rms + ", VPK:" + peak + ", Scale: " + scale); 
		        }
		        else
		        {
		            if (aSignalType == SignalDomainTypes.Displacement)
		            {
				       	// Displacement reports twice the single peak in DPeak and zero for RMS and
				       	// crest. Writing DCF here also replaces the peak position stored above for
				       	// a displacement spectrum.
				       	aResults.DRMS = 0;
				       	aResults.DPeak = 2 * peak;
				       	aResults.DCF = 0;
				       	
				        Log.d("Analysis", "DRMS: " + rms + ", DPK:" + peak + ", Scale: " + scale);
		            }
		        }   
		    }	            
	    }
	    signalData.DomainType = aSignalType;
	    
	    return signalData;
	}
	
	public static String[] AutoPowerDownTimes()
	{
		// Labels pair by index with AutoPowerDownValues, in seconds, where 0 goes with Never. A
		// new array is built on each call, so a caller may change it without affecting the next
		// call.
		String[] result = { "Never", "10 Secs", "20 Secs", "30 Secs", "1 Mins", "2 Mins", "5 Mins" };
		return result;
	}
	
	public static int[] AutoPowerDownValues()
	{
		int[] result = { 0, 10, 20, 30, 60, 120, 300 };
		return result;
	}

	public static String[] SleepTimes()
	{
		// Uses the same seconds as SleepValues by index, but here 0 is labelled Power Off.
		String[] result = { "Power Off", "10 Secs", "20 Secs", "30 Secs", "1 Mins", "2 Mins", "5 Mins" };
		return result;
	}
	
	public static int[] SleepValues()
	{
		int[] result = { 0, 10, 20, 30, 60, 120, 300 };
		return result;
	}

	public static String[] FirmwareFiles()
	{
		// Lists regular files directly in the public Downloads folder whose names end in .rom in
		// any letter case; subfolders are not searched.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File[] fileList = dir.listFiles();
		// listFiles returns null when the folder is missing or cannot be listed, and that yields
		// an empty array rather than an exception.
		if (fileList == null) return new String[0];
		
		int fcount = 0;
		for (int i=0; i<fileList.length; i++)
		{
			if (fileList[i].isFile() && fileList[i].getName().toLowerCase().endsWith(".rom"))
			{
				fcount++;
			}
		}
		
		// The first pass only counts, so the array is sized exactly; the second pass repeats the
		// same test to fill it in listing order.
		String[] result = new String[fcount];
		fcount = 0;
		for (int i=0; i<fileList.length; i++)
		{
			if (fileList[i].isFile() && fileList[i].getName().toLowerCase().endsWith(".rom"))
			{
				result[fcount] = fileList[i].getName();
				fcount++;
			}
		}
		return result;
	}
	
	/**
	 * Database helpers: memo reads, severity tables, and cascading deletes that remove each
	 * point's files and rows before the rows that own them.
	 */
	public static class Data
	{
		public static void CheckDatabase()
		{
			// The import runs first, so a copy in DatabaseFolder replaces the app database. The
			// demo asset is copied only when no app database exists after that, for example on
			// first start or after a failed import deleted it.
			String sourcePath = CoreSettings.DatabaseFolder + "/cvndb1.db";
			String destPath = MyApp.getContext().getDatabasePath("cvndb1.db").getPath();
			
			File f = new File(sourcePath);
			if (f.exists())
			{
				Log.d("HMI.Data", "Import Data");
				HMI.ImportDatabase();
			}
	        File f2 = new File(destPath);
	        if(!f2.exists())
	        {
	        	Log.d("HMI.Data", "Use Demo Data");
				HMI.DemoDatabase();
	        }
		}
		
		public static Severity[] GetISOSeveritys(long MachineType)
		{			
			// Three thresholds split the scale into four bands. Machine types 1 and 2 share a row,
			// and any type other than 0, 1 or 2, negatives included, takes the last row.
			double[] levels = new double[3];
			
            if ((CoreSettings.Units == UnitType.ISOmps) || (CoreSettings.Units == UnitType.ISOg))
            {
                if (MachineType == 0)
                {
                    levels[0] = 1.4;
                    levels[1] = 2.8;
                    levels[2] = 4.5;
                }
                else
                {
                    if (MachineType == 1)
                    {
                        levels[0] = 2.3;
                        levels[1] = 4.5;
                        levels[2] = 7.1;
                    }
                    else
                    {
                        if (MachineType == 2)
                        {
                            levels[0] = 2.3;
                            levels[1] = 4.5;
                            levels[2] = 7.1;
                        }
                        else
                        {
                            levels[0] = 3.5;
                            levels[1] = 7.1;
                            levels[2] = 11.0;
                        }
                    }
                }
            }
            else
            {
                // English units use the inch/s row with the same shape, e.g. type 0 gives bands 0
                // to 0.057, 0.057 to 0.113, 0.113 to 0.177 and 0.177 upward.
                if (MachineType  == 0)
                {
                    levels[0] = 0.057;
                    levels[1] = 0.113;
                    levels[2] = 0.177;
                }
                else
                {
                    if (MachineType  == 1)
                    {
                        levels[0] = 0.092;
                        levels[1] = 0.177;
                        levels[2] = 0.276;
                    }
                    else
                    {
                        if (MachineType  == 2)
                        {
                        	levels[0] = 0.092;
                        	levels[1] = 0.177;
                        	levels[2] = 0.276;
                        }
                        else
                        {
                        	levels[0] = 0.134;
                        	levels[1] = 0.276;
                        	levels[2] = 0.431;
                        }
                    }
                }
            }
            
            // Each band starts where the one before it ends, so the four bands cover 0 to
            // Double.MAX_VALUE with no gaps.
            Severity[] result = new Severity[4];
            
            result[0] = new Severity();
            result[0].From = 0.0;
            result[0].To = levels[0];
            result[0].Text = "Small Machine";

            result[1] = new Severity();
            result[1].From = levels[0];
            result[1].To = levels[1];
            result[1].Text = "Medium Machine";

            result[2] = new Severity();
            result[2].From = levels[1];
            result[2].To = levels[2];
            result[2].Text = "Large Machine A";

            result[3] = new Severity();
            result[3].From = levels[2];
            result[3].To = Double.MAX_VALUE;
            result[3].Text = "Large Machine B";

            return result;
		}
		
		public static Severity[] GetBearingSeveritys(int ClassType)
		{
			Severity[] result = new Severity[4];
			double[] levels = new double[3];
		
            // Bearing levels follow the acceleration unit. ISOg and English both measure in g and
            // share the small row, while ISOmps uses values ten times larger: class 0 gives 0.5, 1
            // and 2 in g, and 5, 10 and 20 in m/s^2. Any class other than 0 or 1 takes the last
            // row.
            if ((CoreSettings.Units == UnitType.ISOg) || (CoreSettings.Units == UnitType.English))
            {
                if (ClassType  == 0)
                {
                    levels[0] = 0.5;
                    levels[1] = 1.0;
                    levels[2] = 2.0;
                }
                else
                {
                    if (ClassType  == 1)
                    {
                        levels[0] = 0.75;
                        levels[1] = 2.0;
                        levels[2] = 4.0;
                    }
                    else
                    {
                        levels[0] = 1.0;
                        levels[1] = 4.0;
                        levels[2] = 10.0;
                    }
                }
            }
            else
            {
                if (ClassType  == 0)
                {
                    levels[0] = 5.0;
                    levels[1] = 10.0;
                    levels[2] = 20.0;
                }
                else
                {
                    if (ClassType  == 1)
                    {
                    	levels[0] = 7.5;
                    	levels[1] = 20.0;
                    	levels[2] = 40.0;
                    }
                    else
                    {
                        levels[0] = 10.0;
                        levels[1] = 40.0;
                        levels[2] = 100.0;
                    }
                }
            }
            
            result[0] = new Severity();
            result[0].From = 0.0;
            result[0].To = levels[0];
            result[0].Text = "Good";	
            
            result[1] = new Severity();
            result[1].From = levels[0];
            result[1].To = levels[1];
            result[1].Text = "Fair";
            
            result[2] = new Severity();
            result[2].From = levels[1];
            result[2].To = levels[2];
            result[2].Text = "Caution";
            
            result[3] = new Severity();
            result[3].From = levels[2];
            result[3].To = Double.MAX_VALUE;
            result[3].Text = "Danger";

            return result;
		}

		public static Severity[] GetUserSeveritys(int ClassType)
		{
			Severity[] result = new Severity[4];
			double[] levels = new double[3];
			
			// These are the fallback levels; the default case covers class 0 and any class other
			// than 1 or 2. Values read from the limit file below replace them.
			switch(ClassType)
			{
				default:
                    levels[0] = 1;
                    levels[1] = 3;
					levels[2] = 6;
					break;
				case 1:
                    levels[0] = 2.8;
                    levels[1] = 7.1;
                    levels[2] = 18.0;
					break;
				case 2:
                    levels[0] = 10.0;
                    levels[1] = 30.0;
                    levels[2] = 60.0;
					break;
			}
			
			try 
			{
                File dir = new File(CoreSettings.RootFolder);
				// The limit file sits in CoreSettings.RootFolder under Constant.LIMIT_FILE_NAME.
				// When it is absent, the FileNotFoundException is swallowed and the fallback
				// levels stand.
				File limitFile = new File(dir.toString() + "/" + Constant.LIMIT_FILE_NAME);							
				
				FileReader fr = new FileReader(limitFile);
			    StreamTokenizer st = new StreamTokenizer(fr);
			    // Text after // is skipped and line ends come back as tokens, so the file is read
			    // as one class per line of numbers.
			    st.slashSlashComments(true);
			    st.eolIsSignificant(true);
			    
			    // i counts numbers on the current line, and j counts lines that held at least one
			    // number, so blank and comment-only lines do not shift the class index. Word
			    // tokens match no case and are ignored.
			    int i = 0;
			    int j = 0;
			    boolean go = true;
			    
			    while (go)
			    {
			    	int token = st.nextToken();
			        switch (token) 
			    	{
			          case StreamTokenizer.TT_EOF: 
			        	  go = false;
			        	  break;
			          case StreamTokenizer.TT_EOL: 
			        	  if (i>0) j++; 
			        	  i = 0;
			        	  break;
			          case StreamTokenizer.TT_NUMBER: 
			            {
			              // Only the line whose index equals ClassType is used, and only its first
			              // three numbers; a shorter line replaces only the levels it has. E.g.
			              // with lines "1 3 6" and "2.8 7.1 18", ClassType 1 reads 2.8, 7.1 and
			              // 18.
			              if ((j==ClassType) && (i<3)) levels[i] = st.nval;

			              i++;
			              break;
			            }
			        }
			    }

			    fr.close();

			} 
			catch (FileNotFoundException e) 
			{
				
			} 
			catch (IOException e) 
			{
			}			

            // The bands use whatever levels hold after reading, including values read before any
            // I/O error stopped the loop.
            result[0] = new Severity();
            result[0].From = 0.0;
            result[0].To = levels[0];
            result[0].Text = "Good";	
            
            result[1] = new Severity();
            result[1].From = levels[0];
            result[1].To = levels[1];
            result[1].Text = "Fair";
            
            result[2] = new Severity();
            result[2].From = levels[1];
            result[2].To = levels[2];
            result[2].Text = "Caution";
            
            result[3] = new Severity();
            result[3].From = levels[2];
            result[3].To = Double.MAX_VALUE;
            result[3].Text = "Danger";			
			
			return result;
		}
		
		public static ArrayList<MemoDetail> GetMachineMemos(long MachineId)
		{
			MeasuredMemoMachineHelper memoMachineHelper = new MeasuredMemoMachineHelper();
			// The filter is built by joining the ID into the condition text. Each record becomes a
			// new MemoDetail, and no match gives an empty list.
			MeasuredMemoMachine[] items = memoMachineHelper.getMany("MachineID = " + MachineId);

			ArrayList<MemoDetail> result = new ArrayList<MemoDetail>();
			MemoDetail dt = new MemoDetail();
			for (int i=0; i<items.length; i++)  
	    	{
				dt = new MemoDetail();				
				
				dt.ID = items[i].MachineMemoID;
				dt.Taken = items[i].DateTime;
	    		dt.Memo1 = items[i].Memo1;
	    		dt.Memo2 = items[i].Memo2;
	    		dt.Memo3 = items[i].Memo3;
	    		dt.Memo4 = items[i].Memo4;
	    		dt.Memo5 = items[i].Memo5;
	    		dt.Memo6 = items[i].Memo6;
	    	
	    		result.add(dt);
	    	}
			return result;			
		}

		public static ArrayList<MemoDetail> GetPointMemos(long PointId)
		{
			MeasuredMemoPointHelper helper = new MeasuredMemoPointHelper();
			// Same mapping as GetMachineMemos, filtered by point and taking the point memo ID.
			MeasuredMemoPoint[] items = helper.getMany("PointID = " + PointId);
			
			ArrayList<MemoDetail> result = new ArrayList<MemoDetail>();			
			MemoDetail dt = new MemoDetail();
			
			for (int i=0; i<items.length; i++)  
	    	{
				dt = new MemoDetail();				
				
				dt.ID = items[i].PointMemoID;
				dt.Taken = items[i].DateTime;
	    		dt.Memo1 = items[i].Memo1;
	    		dt.Memo2 = items[i].Memo2;
	    		dt.Memo3 = items[i].Memo3;
	    		dt.Memo4 = items[i].Memo4;	    		
	    		dt.Memo5 = items[i].Memo5;
	    		dt.Memo6 = items[i].Memo6;
	    	
	    		result.add(dt);
	    	}
			return result;
		}
		
		public static void DeletePlant(long APlantId)
		{
 			MasterMachineHelper machineHelper = new MasterMachineHelper();
	    	// Machine rows are read before anything is deleted. Each machine's points, files and
	    	// memos then go through MachineSpecific before the machine rows, and the plant row
	    	// goes last.
	    	MasterMachine[] machines = machineHelper.getMany("PlantID = " + APlantId);
	    	
     		for (MasterMachine machine : machines)
    		{
            	MachineSpecific(machine.MachineID);
    		}
     		MasterPlantHelper plantHelper = new MasterPlantHelper();    	
	    	machineHelper.delete(APlantId, "PlantId");

	    	plantHelper.delete(APlantId, "PlantId");
		}
		
		public static void DeleteMachine(long AMachineId)
		{
    		// The machine's points, their data and its memos are removed before its own row.
    		MachineSpecific(AMachineId);
    		
    		MasterMachineHelper helper = new MasterMachineHelper();
    		helper.delete(AMachineId, "MachineId");
		}
		
		public static void DeletePoint(long APointId)
		{
			MasterPointHelper pointHelper = new MasterPointHelper();
    		// The point is read before deletion because its MachineID is still needed afterwards,
    		// when updatePointIDs refreshes the owning machine.
    		MasterPoint p = pointHelper.get(APointId);
    		
    		PointSpecific(APointId);
    		
    		pointHelper.delete(APointId, "PointId");
    		
    		MasterMachineHelper helper = new MasterMachineHelper();
    		helper.updatePointIDs(p.MachineID);
		}
		
		public static void DeleteMemo(long AId, boolean isMachine)
		{
			// isMachine chooses which memo table AId belongs to; a row with the same ID in the
			// other table is left alone.
			if (isMachine)
			{
				MeasuredMemoMachineHelper helper = new MeasuredMemoMachineHelper();
				helper.delete(AId);
			}
			else
			{
				MeasuredMemoPointHelper helper = new MeasuredMemoPointHelper();
				helper.delete(AId);
			}
		}
		
		public static void MachineSpecific(Long AMachineId)
		{
			MasterPointHelper pointHelper = new MasterPointHelper();
			// Each point goes through PointSpecific first; after that, all point rows and machine
			// memos for the machine are deleted by MachineId.
			MasterPoint[] points = pointHelper.getMany("MachineID = " + AMachineId);
			
        	for (MasterPoint p : points)
        	{
            	PointSpecific(p.PointID);
        	}
        	MeasuredMemoMachineHelper memoMachineHelper = new MeasuredMemoMachineHelper();

        	pointHelper.delete(AMachineId, "MachineId");
			memoMachineHelper.delete(AMachineId, "MachineId");
		}
		
		public static void PointSpecific(Long APointId)
		{
			// Stored files are removed along with their rows. For each wave and FFT record, the
			// file under WaveFolder or FFTFolder is deleted when it exists as a regular file, and
			// its control row is deleted by DataID and kind.
			MeasuredDataWVHelper wvHelper = new MeasuredDataWVHelper();
        	MeasuredDataWV[] wvPoints = wvHelper.getMany("PointID = " + APointId);
        	MeasuredDataCtrlHelper dataCtrlHelper = new MeasuredDataCtrlHelper();
        	String fileName = null;
        	
        	for (MeasuredDataWV point : wvPoints)
        	{
            	// Folder_File passes through CheckPath, so backslash separators become forward
            	// slashes before being joined to the folder.
            	fileName = CoreSettings.WaveFolder + CheckPath(point.Folder_File);
            	File f = new File(fileName);
            	if (f.isFile())
            	{
            		f.delete();
            	}
            	// Each kind numbers its DataID from 1, so the kind is part of the match.
            	dataCtrlHelper.delete(point.WVDataID, "MeasureKind = 'W' AND DataID");	
        	}
        	wvHelper.delete(APointId, "PointId");
        	
        	MeasuredDataFFTHelper fftHelper = new MeasuredDataFFTHelper();
        	MeasuredDataFFT[] fftPoints = fftHelper.getMany("PointID = " + APointId);
        	
        	for (MeasuredDataFFT point : fftPoints)
        	{
        		fileName = CoreSettings.FFTFolder + CheckPath(point.Folder_File);
            	File f = new File(fileName);
            	if (f.isFile())
            	{
            		f.delete();
            	}
            	dataCtrlHelper.delete(point.FFTDataID, "MeasureKind = 'F' AND DataID");	
        	}
        	MeasuredDataOAHelper oaHelper = new MeasuredDataOAHelper();
        	MeasuredDataOA[] oaPoints = oaHelper.getMany("PointID = " + APointId);
        	
        	// Overall records have no file, so only their control rows are cleared here; the OA
        	// rows themselves go below.
        	for (MeasuredDataOA point : oaPoints)
        	{
        		dataCtrlHelper.delete(point.OADataID, "MeasureKind = 'O' AND DataID");	
        	}
        	
        	MeasuredMemoPointHelper memoPointHelper = new MeasuredMemoPointHelper();
        	
        	// The FFT, OA and memo rows for the point go last, after each record's file and
        	// control row.
        	fftHelper.delete(APointId, "PointId");
        	oaHelper.delete(APointId, "PointID");
			memoPointHelper.delete(APointId, "PointId");
		}
	}
	
	public static MemoryInfo2 GetMemoryInfo()
	{
		MemoryInfo2 result = new MemoryInfo2();
		
		// Heap figures come from Runtime in KB. AppAvailable is the free part of the heap already
		// allocated, not of the maximum heap, and AppInUse is allocated minus free.
		result.AppAvailable = (int)(Runtime.getRuntime().freeMemory() / 1024);
		result.AppInUse = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
		
	    MeasuredDataOAHelper oaHelper = new MeasuredDataOAHelper();
	    result.OAInUse = (int)oaHelper.getRecodeCount();
	    // The capacities 2000, 1000 and 200 are fixed here, while the in-use figures come from
	    // each table's getRecodeCount.
	    result.OAAvailable = 2000;
	    
	    MeasuredDataFFTHelper fftHelper = new MeasuredDataFFTHelper();
	    result.FFTInUse = (int)fftHelper.getRecodeCount();
	    result.FFTAvailable = 1000;
	    
	    MeasuredDataWVHelper wvHelper = new MeasuredDataWVHelper();
	    result.WVInUse = (int)wvHelper.getRecodeCount();
	    result.WVAvailable = 200;
	    
	    long fileSize = 0;
	    
        // Only files directly in FFTFolder and WaveFolder are summed; subfolders are skipped, not
        // searched.
        File dir = new File(CoreSettings.FFTFolder);
        File[] fileList = dir.listFiles();
        if (fileList!=null)
        {
            for (int i=0; i<fileList.length; i++) 
            {
            	if (!fileList[i].isDirectory())
            	{
                    fileSize += fileList[i].length();
            	}
            }
        }	    	    
        dir = new File(CoreSettings.WaveFolder);
        fileList = dir.listFiles();
        if (fileList!=null)
        {
            for (int i=0; i<fileList.length; i++) 
            {
            	if (!fileList[i].isDirectory())
            	{
                    fileSize += fileList[i].length();
            	}
            }
        }	    	    
	  
	    result.FileInUse = (int)(fileSize / 1024);
	    // dir names WaveFolder at this point, so the usable space is that of the volume holding
	    // it.
	    result.FileAvailable = (int)(dir.getUsableSpace() / 1024);
	    
		return result;
	}
	
	public static String CheckPath(String OldPath)
	{
		// OldPath must not be null. Backslashes become forward slashes, e.g. "sub\a.dat" gives
		// "sub/a.dat", and a path without them is returned unchanged.
		String result = OldPath;
		
		if (OldPath.contains("\\")) result = OldPath.replace("\\", "/");
		
		return result;
	}

	public static void ImportDatabase()
	{
		try 
	    {
			// The target is the app's own database folder, created if missing; FileOutputStream
			// then overwrites any database already there.
			String destPath = MyApp.getContext().getDatabasePath("cvndb1.db").getParent();
		
			String dbFile = destPath + "/cvndb1.db";
			String sourceFile = CoreSettings.DatabaseFolder + "/cvndb1.db";
			File f1 = new File(sourceFile);
	        // Without a source file in DatabaseFolder, nothing is touched.
	        if (f1.exists())
	        {
	            File f = new File(destPath);
	            if(!f.exists())
	            {
	                f.mkdirs();
	            }
	            
	            InputStream in = new FileInputStream(sourceFile);
	            OutputStream out = new FileOutputStream(dbFile);
	            
	            CopyDB(in, out);
	        }
	    }
	    catch (FileNotFoundException e) 
	    {
	        // FileNotFoundException is a subclass of IOException and is caught first, so a file
	        // that cannot be opened is only logged and the app database is not deleted.
	        Log.e("ImportDatabase", e.getMessage());
	    }
	    catch (IOException e) 
	    {
	        Log.e("ImportDatabase", e.getMessage());
	        // The copy broke off after the app's database was truncated; without it the check
	        // falls back to the demo copy.
	        MyApp.getContext().getDatabasePath("cvndb1.db").delete();
	    }
	}	
	
	public static void ExportDatabase()
	{
		try 
		{
			// The copy runs only when DatabaseLayer's export flag is set. The flag is cleared only
			// after CopyDB returns, so a failed copy leaves it set for the next call.
			if (DatabaseLayer.getInstance().getDBExportFlg())
			{			
				String sourceFile = MyApp.getContext().getDatabasePath("cvndb1.db").getPath();
				String dbFile = CoreSettings.DatabaseFolder + "/cvndb1.db";
	        
				File f2 = new File(dbFile);
				if(f2.exists())
				{
					// Any earlier export is deleted before the new copy is written.
					f2.delete();
				}
				File f = new File(CoreSettings.DatabaseFolder);
	        	if(!f.exists())
	        	{
	        		f.mkdirs();
	        	}
	        	InputStream in = new FileInputStream(sourceFile);
	        	OutputStream out = new FileOutputStream(dbFile);
            
	        	CopyDB(in, out);

	        	DatabaseLayer.getInstance().setDBExportFlg(false);   
	        	
	        	Utils.refrashPCExplore(dbFile, "application/x-db");
			}			
	        
	        // This check is independent of the export flag: with the screen off and a device
	        // connected, the device is disconnected and LastSSID is cleared. An exception during
	        // the copy skips it, since both share the try.
	        PowerManager powerManager = (PowerManager)MyApp.getContext().getSystemService(Context.POWER_SERVICE);
	        boolean isScreenOn = powerManager.isScreenOn();

	        if (!isScreenOn && MyApp.getDevice() != null && MyApp.getDevice().isConnected())
	        {
	        	MyApp.getDevice().Disconnect();

	        	CoreSettings.LastSSID = "";
	        }
		}
    	catch (FileNotFoundException e) 
    	{
    		Log.e("ExportDatabase", e.getMessage());
    	}
    	catch (IOException e) 
    	{
    		Log.e("ExportDatabase", e.getMessage());
    	}    
	}    	
	
	public static void DemoDatabase()
	{
		try 
	    {
			// Unlike ImportDatabase, this always replaces the app database with the cvndb1.db
			// asset, deleting the existing file first.
			String destPath = MyApp.getContext().getDatabasePath("cvndb1.db").getParent();
	        
	        File f2 = new File(destPath + "/cvndb1.db");
	        if(f2.exists())
	        {
	            f2.delete();
	        }
	        File f = new File(destPath);
	        if(!f.exists())
	        {
	            f.mkdirs();
	        }
	        
	        InputStream in = MyApp.getContext().getAssets().open("cvndb1.db");
	        OutputStream out = new FileOutputStream(destPath + "/cvndb1.db");
	        
	        CopyDB(in, out);
	    }
	    catch (FileNotFoundException e) 
	    {
	        Log.e("DemoDatabase", e.getMessage());
	    }
	    catch (IOException e) 
	    {
	        Log.e("DemoDatabase", e.getMessage());
	    }
	}
	
	/**
	 * Copies until read returns no more bytes, then closes both streams, also when read or write
	 * throws.
	 */
	public static void CopyDB(InputStream inputStream, OutputStream outputStream) throws IOException 
	{
	    byte[] buffer = new byte[1024];
	    int length;
	    
	    try
	    {
	        // read returns -1 at end of stream and 0 only for an empty buffer, which this
	        // 1024-byte buffer never is, so the test ends the loop exactly at end of stream.
	        while ((length = inputStream.read(buffer)) > 0)
	        {
	            outputStream.write(buffer, 0, length);
	        }
	    }
	    finally
	    {
	        inputStream.close();
	        outputStream.close();
	    }
	}
	
	public static Bitmap BitmapFromArray(byte[] AImageData)
	{
	    ByteArrayInputStream inputStream = new ByteArrayInputStream(AImageData);
		// decodeStream returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeStream(inputStream);
	}
	
	public static byte[] BitmapToArray(Bitmap AImage)
	{
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    // JPEG at quality 70 is lossy and has no alpha channel, so BitmapFromArray on the result
	    // gives an approximation of AImage, not its exact pixels.
	    AImage.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
	    
	    return outputStream.toByteArray();
	}
}
