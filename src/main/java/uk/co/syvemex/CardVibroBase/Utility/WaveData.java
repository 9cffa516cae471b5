package uk.co.syvemex.CardVibroBase.Utility;

public class WaveData {
	/**
	 * Eagerly created singleton shared by all callers.
	 */
	private static WaveData instance = new WaveData();
	
	private double[] rawWaveData = new double[0];

	/**
	 * コンストラクタ
	 */
	private WaveData() {
	}

	/**
	 * Get the single instance of this class.
	 */
	public static WaveData getInstance() {
		return instance;
	}

	/**
	 * 生波形データをセットする。
	 * @param data
	 */
	public void setWaveData(double[] data){
		// Null is stored as an empty array so getWaveData never returns null; the array is kept by
		// reference, not copied.
		if(data == null)
			data = new double[0];
		rawWaveData = data;
	}
	/**
	 * 生波形データを取得する。
	 * @return 波形データ
	 */
	public double[] getWaveData(){
		return rawWaveData;
	}
}
