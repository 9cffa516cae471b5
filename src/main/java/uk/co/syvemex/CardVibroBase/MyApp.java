/*
 * Android application class that stores itself in a static field on construction and creates a
 * Device. It exposes the context, device, a test flag, the package version name and an application
 * variant through static getters. onCreate fills in the version and variant from package info;
 * until it has run, or if the lookup fails, both getters return null. fileCopyDelete copies the
 * database file cvndb1.db to copy_cvndb1.db in the same database directory, then deletes the copy
 * in its finally block whether or not the copy succeeded.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import uk.co.syvemex.CardVibroBase.SmarTCode.Device;

public class MyApp extends Application
{
	public MyApp()
	{
		super();
		// Setting the static instance in the constructor makes getContext usable as soon as the
		// framework builds the application object, before onCreate runs.
		instance = this;
		// Fills the static device field, so every caller of getDevice shares the object created
		// here.
		device = new Device();
	}
	
	private static MyApp instance;
	
	public static Context getContext()
	{
		return instance;
	}
	
	private static Device device = null;
	private static boolean isTest = false;
	
	public static void setTest()
	{
		// The flag is one-way; no method of this class sets it back to false.
		isTest = true;
	}

	public static Device getDevice()
	{
		return device;
	}

	public static boolean isTest()
	{
		return isTest;
	}
	
	public static void fileCopyDelete()
	{
        FileChannel source = null;
        FileChannel destination = null;
        String destPath = null;
        
        try
        {
        	String srcPath = MyApp.getContext().getDatabasePath("cvndb1.db").getPath();
        	destPath = MyApp.getContext().getDatabasePath("copy_cvndb1.db").getPath();
        	
        	source = new FileInputStream(srcPath).getChannel();
            // FileOutputStream creates the copy, or truncates an existing one, before the
            // transfer.
            destination = new FileOutputStream(destPath).getChannel();
            
            source.transferTo(0, source.size(), destination);
        }
        catch(IOException ioe)
        {
                Log.e("fileCopyDelete", ioe.getMessage());
                // Returning here still runs the finally block, which closes any opened channel and
                // deletes the copy.
                return;
        }
        finally
        {
                if(source != null)
                {
                        try 
                        {
                                source.close();
                        }
                        catch(IOException ioe)
                        {
                                Log.e("fileCopyDelete srcChannel", ioe.getMessage());
                        }
                }

                if(destination != null)
                {
                        try
                        {
                                destination.close();
                        }
                        catch(IOException ioe)
                        {
                                Log.e("fileCopyDelete destChannel", ioe.getMessage());
                        }
                }
        
                // destPath is set before either stream opens, so the copy is removed even when
                // opening the source fails; in that case File.delete just returns false.
                if(destPath != null)
                {
                	File file = new File(destPath);
                	file.delete();
                }
        }
	}
	
    private static String version;
    public static String getVersion()
	{
		return version;
	}
	
	private static ApplicationEnum appEnum;
    public static ApplicationEnum getApplicationName()
	{
		return appEnum;
	}
	
    public enum ApplicationEnum
    {
        Air2, WMV
    }
    
    public enum SingleModes
    {
    	Mode1(0), Mode2(1);

    	
    	/**
    	 * Each constant carries a long value equal to its ordinal.
    	 */
    	private SingleModes(long Value)
    	{
    		_value = Value;
    	}
    	
    	private long _value;
    	public long getValue() { return _value; }
    }
    
	@Override
	public void onCreate()
	{
		PackageManager pm = getPackageManager();
		// If looking up the app's own package throws NameNotFoundException, the exception is
		// swallowed and version and appEnum keep their previous values, which are null on first
		// start.
		try
		{
			PackageInfo pi = pm.getPackageInfo(getContext().getPackageName() ,0);
			version = pi.versionName;
			// Only this exact package name selects Air2; any other package name yields WMV.
			if (getContext().getPackageName().equals("uk.co.syvemex.CardVibroAir2"))
			{
				appEnum = ApplicationEnum.Air2;
			}
			else
			{
				appEnum =  ApplicationEnum.WMV;
			}
			
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
};
