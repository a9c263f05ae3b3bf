/*
 * Carries the msisdn and imsi values from the "details" element of an activation-not-found error.
 * Both elements are optional and stay null when absent.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class PlayActivationNotFoundDetails implements ErrorDetails {

	@Element(name = "msisdn", required = false)	
	private String msisdn;
	
	@Element(name = "imsi", required = false)
	private String imsi;
	
	public PlayActivationNotFoundDetails() {
		super();
	}

	/**
	 * Sets only imsi; msisdn stays null unless setMSISDN is called.
	 */
	public PlayActivationNotFoundDetails(String imsi) {
		super();
		this.imsi = imsi;
	}

	public void setIMSI(String imsi) {
		this.imsi = imsi;
	}

	public void setMSISDN(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getIMSI() {
		return imsi;
	}

	public String getMSISDN() {
		return msisdn;
	}
	
	@Override
	public String asMessage() {
		// Separates the pair with a comma, so imsi "123" alone gives "imsi=123, msisdn=null".
		return String.format("imsi=%s, msisdn=%s", imsi, msisdn);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" imsi=\"").append(imsi).append("\"").append(lineSeparator);
		sb.append(" msisdn=\"").append(msisdn).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}
	
}
