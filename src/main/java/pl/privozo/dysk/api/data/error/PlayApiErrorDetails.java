/*
 * Holds the optional "desc" text of an error's "details" element. getDescEnum maps that text onto
 * the Desc enum and returns null for text it does not recognise.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class PlayApiErrorDetails implements ErrorDetails {
	
	private String desc;

	public PlayApiErrorDetails() {
		super();
	}

	public PlayApiErrorDetails(String desc) {
		super();
		this.desc = desc;
	}

	@Element(name = "desc", required = false)
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Element(name = "desc", required = false)
	public String getDesc() {
		return desc;
	}
	
	public Desc getDescEnum() {
		return Desc.safeValueOf(desc);
	}
	
	public enum Desc {
		
		BAD_REQUEST("BAD_REQUEST"),
		
		FORBIDDEN("FORBIDDEN"),
		
		HTTP_ERROR("HTTP Error");
		
		public final String text;
		
		private Desc(String text) {
			this.text = text;
		}
		
		/**
		 * BAD_REQUEST and FORBIDDEN match only the exact, case-sensitive constant name. Any text
		 * starting with "HTTP", such as "HTTP Error 404", becomes HTTP_ERROR, while null,
		 * "bad_request" and anything else give null. The null check is needed only before
		 * startsWith, because equals already returns false for null.
		 */
		private static Desc safeValueOf(String desc) {
			return BAD_REQUEST.name().equals(desc) ? BAD_REQUEST
				 : FORBIDDEN.name().equals(desc) ? FORBIDDEN
				 : desc != null && desc.startsWith("HTTP") ? HTTP_ERROR
				 : null;
		}
	}
	
	@Override
	public String asMessage() {
		return String.format("desc=%s", desc);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" desc=\"").append(desc).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}

}
