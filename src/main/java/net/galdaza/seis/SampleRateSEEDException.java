package net.galdaza.seis;

/**
 * Thrown by a reader asked to check the sample rate when the data read have no valid sample rate
 * (for example a miniSEED log record, whose sample rate is zero). Callers that read packets from a
 * real-time feed usually catch it and skip the packet.
 */
public class SampleRateSEEDException extends Exception {

	/**
	 * Fixed because exceptions are Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public SampleRateSEEDException() {
		super();
	}

	public SampleRateSEEDException(String message) {
		super(message);
	}

}
