/*
 * Plain settings holder returned by AccessHandlerListener.onComposeRequest;
 * AccessHandler.startRequest reads every field and passes them to Device.ConfigureRequest, with
 * useLPF sent as 1 or 0 and useHPF as a boolean. Fields start at zero or false, so a listener that
 * sets nothing requests those values.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public class AccessComposeRequestDto {
	private int samples;
	private int sampleRate;
	private int envelopeOption;
	private boolean useLPF;
	private boolean useHPF;
	private int rangeIndex;
	
	public int getSamples() {
		return samples;
	}
	public void setSamples(int value) {
		samples = value;
	}
	public int getSampleRate() {
		return sampleRate;
	}
	public void setSampleRate(int value) {
		sampleRate = value;
	}
	public int getEnvelopeOption() {
		return envelopeOption;
	}
	public void setEnvelopeOption(int value) {
		envelopeOption = value;
	}
	public boolean getUseLPF() {
		return useLPF;
	}
	public void setUseLPF(boolean value) {
		useLPF = value;
	}
	public boolean getUseHPF() {
		return useHPF;
	}
	public void setUseHPF(boolean value) {
		useHPF = value;
	}
	public int getRangeIndex() {
		return rangeIndex;
	}
	public void setRangeIndex(int value) {
		rangeIndex = value;
	}
}
