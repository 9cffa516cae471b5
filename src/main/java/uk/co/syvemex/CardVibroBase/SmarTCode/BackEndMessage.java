/*
 * Message carrying a token, a status, an overall value and two Trace fields, time wave and
 * spectrum, plus a Properties array indexed by PropertyOption. BackEnd wraps instances in a
 * Request for the device.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.PropertyOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TokenOption;

public class BackEndMessage {
	/**
	 * Defaults to the first declared TokenOption constant.
	 */
	private TokenOption privateToken = TokenOption.values()[0];
	public final TokenOption getToken() {
		return privateToken;
	}
	public final void setToken(TokenOption value) {
		privateToken = value;
	}

	private Status privateStatus;
	public final Status getStatus() {
		return privateStatus;
	}
	public final void setStatus(Status value) {
		privateStatus = value;
	}

	private Overall privateOverall;
	public final Overall getOverall() {
		return privateOverall;
	}
	public final void setOverall(Overall value) {
		privateOverall = value;
	}

	private Trace privateTimeWave;
	public final Trace getTimeWave() {
		return privateTimeWave;
	}
	public final void setTimeWave(Trace value) {
		privateTimeWave = value;
	}

	private Trace privateSpectrum;
	public final Trace getSpectrum() {
		return privateSpectrum;
	}
	public final void setSpectrum(Trace value) {
		privateSpectrum = value;
	}

	public Property[] Properties;

	/**
	 * Looks up by the option's getValue() index, so Properties must be assigned and long enough;
	 * otherwise Java throws NullPointerException or ArrayIndexOutOfBoundsException.
	 */
	public final Property Property(PropertyOption propertyOption) {
		return Properties[propertyOption.getValue()];
	}
}
