/*
 * Static helpers for a vibration measurement app: copying, resizing and scaling arrays, rounding,
 * choosing scale factors and unit labels from the shared CoreSettings.Units and SoftwareEnveloper
 * settings, and building file names. Arrays of doubles are moved to and from files in the FFT or
 * wave folder, chosen by a flag. The file methods strip one leading backslash and store each value
 * as an 8-byte big-endian double with no header, and the read and write methods report progress
 * every 500 values to a SaveDataListener. The overloads without a listener pass a no-op one. Most
 * file methods log and swallow exceptions, while fileCopyFromAssets rethrows them. Other helpers
 * show a help dialog from a raw text resource, ask the media scanner to index a file and build a
 * short app name.
 */
package uk.co.syvemex.CardVibroBase.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Random;

import uk.co.syvemex.CardVibroBase.ListenerInterface.SaveDataListener;
import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.R;

public class Utils {

	/**
	 * double[]データをコピー
	 * 
	 * @param ASrc
	 * @return
	 */
	public static double[] Copy(double[] ASrc) {
		// Copies every element into a new array, so later changes to the copy leave ASrc
		// untouched.
		double[] result = new double[ASrc.length];
		System.arraycopy(ASrc, 0, result, 0, ASrc.length);
		return result;
	}

	public static double[] Copy(double[] ASrc, int len) {
		// A len above ASrc.length is clamped, so Copy on a 4-element array with len 10 returns 4
		// values; a negative len makes the allocation throw.
		if (len > ASrc.length)
			len = ASrc.length;
		double[] result = new double[len];
		System.arraycopy(ASrc, 0, result, 0, len);
		return result;
	}

	public static Double getRoundHarfNum(double val) {
		// Defaults to three decimal places, e.g. 1.23456 becomes 1.235.
		return getRoundHarfNum(val, 3);
	}

	public static Double getRoundHarfNum(double val, int scale) {
		// new BigDecimal(double) keeps the exact binary value of val, so a decimal that looks
		// exactly halfway may sit slightly above or below it and round accordingly.
		BigDecimal decimalValue = new BigDecimal(val);
		return decimalValue.setScale(scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	public static String getEnveloopLabel(String mode) {
		try {
			// Only a mode starting with "S" is rewritten, as "E" plus its second character: "S3"
			// gives "E3" and "S12" gives "E1". A one-character "S" throws in substring and a null
			// mode throws on equals; both are caught and the input comes back unchanged.
			if (!mode.equals("")) {
				if (mode.substring(0, 1).equals("S")) {
					mode = "E" + mode.substring(1, 2);
				}
			}
		} catch (Exception e) {
		}
		return mode;
	}

	/**
	 * リサイズ
	 * 
	 * @param ASrc
	 * @param newSize
	 * @return
	 */
	public static double[] ReSize(double[] ASrc, int newSize) {
		double[] result = ASrc;
		// When newSize equals the current length the same array object is returned, not a copy, so
		// the caller shares it.
		if (ASrc.length != newSize) {
			result = new double[newSize];
			// Copies the shorter of the two lengths: growing 3 to 5 leaves two trailing zeros, and
			// shrinking 5 to 3 drops the last two values.
			System.arraycopy(ASrc, 0, result, 0, newSize >= ASrc.length ? ASrc.length
					: newSize);
		}
		return result;
	}

	/**
	 * 加速度のスケール
	 */
	public static double DetermineAccelerationScale() {
		double result = 1;
		// CoreSettings.Units is shared static state read on every call, so the factor follows the
		// current setting; 9.80665 is standard gravity, turning g values into m/s^2 under ISOmps.
		if (CoreSettings.Units == HMI.UnitType.ISOmps) {
			result = 9.80665;
		}
		Log.d("DetermineAccelerationScale", "Value: " + result);
		return result;
	}

	/**
	 * 速度のスケール
	 */
	public static double DetermineVelocityScale() {
		double result = 1;
		if (CoreSettings.Units == HMI.UnitType.English) {
			// 0.03937 is the millimetre-to-inch factor, matching the switch from mm/s to ips in
			// DetermineVelocityUnits.
			result = 0.03937;
		}
		Log.d("DetermineVelocityScale", "Value: " + result);
		return result;
	}

	/**
	 * 変位のスケール
	 */
	public static double DetermineDisplacementScale() {
		double result = 1;
		if (CoreSettings.Units == HMI.UnitType.English) {
			// Same factor as velocity, turning micrometres into mils to match
			// DetermineDisplacementUnits.
			result = 0.03937;
		}
		Log.d("DetermineDisplacementScale", "Value: " + result);
		return result;
	}

	/**
	 * 加速度の単位
	 */
	public static String DetermineAccelerationUnits() {
		String result = "m/s^2";
		// Any unit type other than English or ISOg, ISOmps included, keeps m/s^2.
		if (CoreSettings.Units == HMI.UnitType.English
				|| CoreSettings.Units == HMI.UnitType.ISOg) {
			result = "g";
		}
		return result;
	}

	/**
	 * 速度の単位
	 */
	public static String DetermineVelocityUnits() {
		String result = "mm/s";
		if (CoreSettings.Units == HMI.UnitType.English) {
			result = "ips";
		}
		return result;
	}

	/**
	 * 変位の単位
	 */
	public static String DetermineDisplacementUnits() {
		String result = "um";
		if (CoreSettings.Units == HMI.UnitType.English) {
			result = "mils";
		}
		return result;
	}

	/**
	 * エンベロープの単位を返す
	 */
	public static String DetermineEnveloopUnits() {
		String result = "";
		// Unlike DetermineAccelerationUnits, every type except ISOmps gives the g-based label,
		// English and ISOg included.
		if (CoreSettings.Units == HMI.UnitType.ISOmps) {
			result = "m/s^2E";
		} else {
			result = "gE";
		}
		return result;
	}

	/**
	 * エンベロープの単位候補を返す
	 */
	public static String[] getEnveloopModes() {
		String[] result = null;
		// Both branches return four labels from E1 to E4; with hardware enveloping the first is
		// shown as n/a while the other three keep the unit suffix.
		if (CoreSettings.SoftwareEnveloper) {
			// ソフトエンベロープモード
			if (CoreSettings.Units == HMI.UnitType.ISOmps) {
				result = new String[] { "E1 [m/s^2E]", "E2 [m/s^2E]",
						"E3 [m/s^2E]", "E4 [m/s^2E]", };
			} else {
				result = new String[] { "E1 [gE]", "E2 [gE]", "E3 [gE]",
						"E4 [gE]", };
			}
		} else {
			// ハードエンベロープモード
			if (CoreSettings.Units == HMI.UnitType.ISOmps) {
				result = new String[] { "E1 n/a", "E2 [m/s^2E]",
						"E3 [m/s^2E]", "E4 [m/s^2E]", };
			} else {
				result = new String[] { "E1 n/a", "E2 [gE]", "E3 [gE]",
						"E4 [gE]", };
			}
		}
		return result;
	}

	/**
	 * Scale data based on selected option
	 */
	public static double[] ScaleData(double[] dataIn, double scale) {
		// Scales in place and returns the same array, so the caller's data is changed;
		// ScaleDataNewData keeps the input intact.
		int len = dataIn.length;
		for (int i = 0; i < len; i++)
			dataIn[i] = dataIn[i] * scale;
		return dataIn;
	}

	public static double[] ScaleDataNewData(double[] dataIn, double scale) {
		// Leaves dataIn untouched; e.g. {1, 2} with scale 0.5 gives a new {0.5, 1}.
		double[] result = new double[dataIn.length];
		for (int i = 0; i < dataIn.length; i++) {
			result[i] = dataIn[i] * scale;
		}
		return result;
	}

	/**
	 * データIDとモードと日付を利用したファイル名を作成する
	 */
	public static String FormattedFileName(String AExt, long ADataId,
			String AMode, Date ADate) {
		// Id, mode and a 12-digit timestamp are joined with no separator, and in Android
		// DateFormat kk is the hour from 1 to 24. For id 12, mode "E2" and ext "dat" the result is
		// "12E2", then the 12 digits, then ".dat".
		return (ADataId + AMode + DateFormat.format("yyMMddkkmmss", ADate))
				+ "." + AExt;
	}

	/**
	 * 乱数を利用したファイル名を作成する．
	 */
	public static String RandomFileName(String AFolder, String AExt) {
		String name = null;
		String chars = "012346789ABCDEFGHJKLMNPQRTUVWXYZabcdefghjkmnpqrtuvwxyz";
		char[] characters = chars.toCharArray();

		Random rnd = new Random();
		int nIdx;

		// Draws 8-character names and retries until no regular file with that name exists in
		// AFolder; only isFile is checked, so a directory with the same name does not force a
		// retry.
		do {
			name = "";
			while (name.length() < 8) {
				nIdx = rnd.nextInt(characters.length - 1);
				name += characters[nIdx];
			}
			name += "." + AExt;
		} while ((new File(AFolder, name).isFile()));
		return name;
	}

	/**
	 * Always returns an empty array.
	 */
	public static byte[] loadRomFile(String fileName) {
		byte[] data = new byte[0];
		try {
		} catch (Exception e) {
		}
		return data;
	}

	public static void RenameFile(boolean IsFFT, String AOldFileName,
			String AFileName) {
		try {
			Log.d("RenameFile", AOldFileName + " to " + AFileName);
			// Names may carry one leading backslash, which is removed so the name resolves inside
			// the chosen folder.
			if (AOldFileName.startsWith("\\"))
				AOldFileName = AOldFileName.substring(1);
			if (AFileName.startsWith("\\"))
				AFileName = AFileName.substring(1);

			// IsFFT picks FFTFolder or WaveFolder, and both the old and new file live in that same
			// folder.
			File f = new File((IsFFT ? CoreSettings.FFTFolder
					: CoreSettings.WaveFolder), AOldFileName);
			File f2 = new File((IsFFT ? CoreSettings.FFTFolder
					: CoreSettings.WaveFolder), AFileName);
			if (f.exists()) {
				// An existing target is deleted first so the rename or the copy replaces it.
				if (f2.exists())
					f2.delete();
				if (f.renameTo(f2)) {
				} else {
					// Rename failed, so copy the data over and delete the original
					Log.d("RenameFile", "Failed, using copy method");
					long length = f.length();
					int i;

					// The fallback copies the file as whole doubles: an 8000-byte file is read and
					// written back as 1000 values before the original is deleted.
					int nData = (int) length / 8;

					// Read data
					FileInputStream fInput = new FileInputStream(f);
					DataInputStream inStream = new DataInputStream(fInput);
					FileOutputStream fOutput = new FileOutputStream(f2);
					DataOutputStream dOutput = new DataOutputStream(fOutput);

					double temp;
					// A failed read or write is printed and the loop goes on to the next index.
					for (i = 0; i < nData; i++) {
						try {
							temp = inStream.readDouble();
							dOutput.writeDouble(temp);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						dOutput.close();
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						fInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Ok, now delete
					f.delete();
				}
			}
		} catch (Exception ex) {
			// Any failure, including a null name, is logged and not passed to the caller.
			Log.e("RenameFile", ex.getLocalizedMessage());
		}
	}

	public static void WriteToFile(boolean IsFFT, String AFileName,
			double[] AData) {
		// ダミーリスナー
		SaveDataListener listener = new SaveDataListener() {
			@Override
			public void start(int maxprogress) {
			}

			@Override
			public void progress(int progress) {
			}

			@Override
			public void end() {
			}
		};
		WriteToFile(IsFFT, AFileName, AData, listener);
	}

	public static void WriteToFile(boolean IsFFT, String AFileName,
			double[] AData, SaveDataListener listener) {
		try {
			Log.d("WriteToFile", AFileName + ", Size=" + AData.length
					+ ", IsFFT=" + IsFFT);
			// Same leading-backslash stripping as ReadFromFile and RenameFile, so all three
			// resolve names alike.
			if (AFileName.startsWith("\\"))
				AFileName = AFileName.substring(1);

			File f = new File((IsFFT ? CoreSettings.FFTFolder
					: CoreSettings.WaveFolder), AFileName);
			if (f.exists())
				f.delete();

			FileOutputStream fOut = new FileOutputStream(f);
			int i;

			int nSize = AData.length;
			// For FFT data only the first length/1.28 values are written: 1280 values give 1000
			// doubles on disk, which ReadFromFile later expands back to an array of 1280.
			if (IsFFT)
				nSize = (int) (AData.length / 1.28);

			DataOutputStream dOut = new DataOutputStream(fOut);
			// Progress counts blocks of 500 values: with 1000 values start(2) is called, then
			// progress(1) at index 0 and progress(2) at index 500.
			int size = 500;
			listener.start(nSize / size);
			for (i = 0; i < nSize; i++) {
				dOut.writeDouble(AData[i]);
				if (i % size == 0)
					listener.progress((i / size) + 1);
			}
			// Closing the DataOutputStream also closes fOut; if an exception occurs earlier,
			// neither close nor end is reached and the error is only logged.
			dOut.close();
			listener.end();
		} catch (Exception ex) {
			Log.e("WriteToFile", ex.getLocalizedMessage());
		}

	}

	public static double[] ReadFromFile(boolean IsFFT, String AFileName) {
		// ダミーリスナー
		SaveDataListener listener = new SaveDataListener() {
			@Override
			public void start(int maxprogress) {
			}

			@Override
			public void progress(int progress) {
			}

			@Override
			public void end() {
			}
		};
		return ReadFromFile(IsFFT, AFileName, listener);

	}

	/**
	 * 存在しないファイルで落ちる件の対応
	 * 
	 * @param IsFFT
	 * @param AFileName
	 * @param listener
	 * @return
	 */
	public static double[] ReadFromFile(boolean IsFFT, String AFileName,
			SaveDataListener listener) {
		// Starts as an empty array so a missing file returns length zero instead of null.
		double[] result = new double[0];
		try {
			try {
				if (AFileName.startsWith("\\"))
					AFileName = AFileName.substring(1);
				File file = new File((IsFFT ? CoreSettings.FFTFolder
						: CoreSettings.WaveFolder), AFileName);
				if (file.exists()) {
					// ファイルサイズ（バイト）
					long fileLength = file.length();
					// FFTの場合は1.28倍のサイズを確保する
					int nSize = (int) fileLength / 8;
					// FFT reads allocate 1.28 times the stored count: an 8000-byte file gives
					// nSize 1000 and an array of 1280 whose last 280 entries stay zero.
					int dataSize = (int) ((IsFFT ? 1.28F : 1) * nSize);
					result = new double[dataSize];

					int size = 500;
					// Uses the allocated length, so an FFT read of 1000 stored values calls
					// start(2) while progress is reported only for the 1000 reads.
					listener.start(result.length / size);

					// ファイルを開く
					FileInputStream fileInputStream = new FileInputStream(file);

					DataInputStream dataInputStream = new DataInputStream(
							fileInputStream);
					for (int i = 0; i < nSize; i++) {
						try {
							result[i] = dataInputStream.readDouble();
							if (i % size == 0)
								listener.progress((i / size) + 1);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						dataInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					listener.end();
				}
			} catch (RuntimeException e) {
			}
		} catch (FileNotFoundException e1) {
			// A FileNotFoundException from opening the stream lands here, while a RuntimeException
			// such as a null name is swallowed by the inner catch; either way the method returns
			// whatever result holds at that point.
			e1.printStackTrace();
		}
		return result;
	}

	public static void fileCopyFromAssets(Context context,
			String assetsFileName, String destPath) throws Exception {
		File file = new File(destPath);
		// getParentFile is null for a bare file name, and then no directory is created.
		File fileParent = file.getParentFile();
		// A missing parent directory is created first.
		if (fileParent != null && !fileParent.exists()) {
			fileParent.mkdirs();
		}
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			input = context.getAssets().open(assetsFileName);
			fos = new FileOutputStream(destPath);
			// Copies in 1024-byte chunks until read returns 0 or -1.
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = input.read(buffer)) > 0) {
				fos.write(buffer, 0, size);
			}
			fos.flush();
		} catch (Exception e) {
			// Errors reach the caller after the finally block has closed both streams; failures
			// while closing are ignored.
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ee) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	public static void openHelpDialog(Activity activity, int dialogID) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View dialogLayout = inflater.inflate(R.layout.dialog_help, null, false);

		String title = "";
		StringBuilder description = new StringBuilder("");
		BufferedReader br = null;
		InputStream is = null;
		InputStreamReader isr = null;

		try {
			int i = 0;
			is = activity.getResources().openRawResource(dialogID);
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String str;
			// The resource's first line becomes the title and the remaining lines are joined
			// without line breaks, so any layout in the description must come from HTML tags.
			while ((str = br.readLine()) != null) {
				if (i == 0) {
					title = str;
				} else {
					description.append(str);
				}
				i++;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (Exception e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}

		TextView txtHelp = (TextView) dialogLayout.findViewById(R.id.txtHelp);
		txtHelp.setMovementMethod(LinkMovementMethod.getInstance());
		// The description is rendered as HTML with clickable links; a resource holding only a
		// title line hides the TextView, and if the resource cannot be read the title also stays
		// empty.
		if (description.length() > 0) {
			txtHelp.setText(Html.fromHtml(description.toString()));
		} else {
			txtHelp.setVisibility(View.GONE);
		}

		AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		dlg.setTitle(title);
		dlg.setView(dialogLayout);
		dlg.setNegativeButton(activity.getString(R.string.PictureViewButtonClose),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The Close button only dismisses the dialog.
						dialog.dismiss();
					}
				});
		dlg.show();

	}

    public static void refrashPCExplore(String filePath, String mimeType) {
        // Passes no completion listener.
        refrashPCExplore(filePath, mimeType, null);
    }

    public static void refrashPCExplore(String filePath, String mimeType, MediaScannerConnection.OnScanCompletedListener listener) {
        String[] paths = new String[]{
                filePath
        };
        String[] types = new String[]{
                mimeType
        };
        // Wraps the single path and MIME type into the arrays scanFile expects and uses the
        // application context from MyApp, so no Activity is needed.
        MediaScannerConnection.scanFile(MyApp.getContext(), paths, types, listener);
    }

    public static String getAppShortName() {
        String sub = "";
        // Test builds get a "test_" prefix: a test build named Air2 gives "test_Air2", and any
        // other application name gives "WMV" or "test_WMV".
        if (MyApp.isTest()) {
            sub = "test_";
        }
        String name = null;
        switch (MyApp.getApplicationName()) {
            case Air2:
                name = sub + "Air2";
                break;
            default:
                name = sub + "WMV";
                break;
        }
        return name;
    }
}
