/*
 * String constants shared across the app; CoreSettings opens its SharedPreferences file with
 * PREFERENCE_FILENAME.
 */
package uk.co.syvemex.CardVibroBase.Utility;

import android.annotation.SuppressLint;

public class Constant {

    //IDs
    public static String PREFERENCE_FILENAME			    = "uk.co.syvemex.MainSettings";

    //Preferences
    public static final String PREFERENCES_IS_INIT 		    = "isInit";

    public static final String RESUME_FILE_NAME		        = "Resume.txt";
    public static final String LIMIT_FILE_NAME		        = "limit.txt";

    /**
     * The lint suppression silences Android's warning about a hard-coded /data/data/ path.
     */
    @SuppressLint("SdCardPath")
    public static final String DATA_PATH		            = "/data/data/";
}
