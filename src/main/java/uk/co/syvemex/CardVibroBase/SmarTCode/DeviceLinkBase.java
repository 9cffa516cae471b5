/*
 * Base device link whose transfer and connect methods do nothing and return 0, for subclasses to
 * override. The string Read and Write route through the byte overrides. The constructor splits the
 * comma-separated properties, and the -1 limit keeps empty trailing fields.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public class DeviceLinkBase {
	private LinkType privateType = LinkType.values()[0];

	public final LinkType getType() {
		return privateType;
	}

	public final void setType(LinkType value) {
		privateType = value;
	}

	private boolean isInited;
	public String[] ConnectionProperties;

	public DeviceLinkBase(String connectionProperties) {
		isInited = false;
		ConnectionProperties = connectionProperties.split("[,]", -1);
	}

	public int Connect() {
		return 0;
	}

	public int Disconnect() {
		return 0;
	}

	public void setInited(boolean value) {
		isInited = value;
	}

	public boolean getInited() {
		return isInited;
	}

	public int Read(byte[] buffer, int offset, int count) {
		return 0;
	}

	public int Write(byte[] buffer, int offset, int count) {
		return 0;
	}

	public void changeConnectionType() {
	}

	public final int Write(String message) {
		byte[] bytes = Tools.StringToBytes(message);
		return Write(bytes, 0, bytes.length);
	}

	public final String Read() {
		byte[] bytes = new byte[10000];
		int count = Read(bytes, 0, bytes.length);
		// Reads at most 10000 bytes in one call. A zero count yields an empty string.
		return (count == 0) ? "" : Tools.BytesToString(bytes, count);
	}
}
