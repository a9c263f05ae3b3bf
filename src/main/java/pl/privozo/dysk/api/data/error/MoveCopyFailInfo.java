/*
 * Describes one file whose move or copy failed, as a "file" XML element. Source, destination and
 * the optional hash come from MoveCopyInfo, and this class adds a numeric "status" attribute.
 * getStatusDescription turns the code into text, and toString prints that text instead of the
 * number.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.MoveCopyInfo;

@Root(name = "file", strict = false)
public class MoveCopyFailInfo extends MoveCopyInfo {
	
	private int status;
	
	public MoveCopyFailInfo() {
	}

	public MoveCopyFailInfo(String src, String dst, int status) {
		super(src, dst);
		this.status = status;
	}

	public MoveCopyFailInfo(String src, String dst, String hash, int status) {
		super(src, dst, hash);
		this.status = status;
	}

	@Attribute(name = "status")
	public void setStatusCode(int status) {
		this.status = status;
	}

	@Attribute(name = "status")
	public int getStatusCode() {
		return status;
	}
	
	public String getStatusDescription() {
		String description = null;
		
		// Codes 0 through -6 each map to a fixed text; any other value, such as 1 or -7, falls to
		// "Undefined status."
		switch (status) {
		case 0:
			description = "Operation failed.";
			break;
			
		case -1:
			description = "Source file doesn\u2019t exist.";
			break;
	
		case -2:
			description = "Destination file exists.";
			break;
	
		case -3:
			description = "Source file hash different than provided.";
			break;
	
		case -4:
			description = "Trying to operate on a directory.";
			break;
	
		case -5:
			description = "Trying to operate on a shared object without privileges.";
			break;
			
		case -6:
			description = "Quota of target user exceeded.";
			break;
			
		default:
			description = "Undefined status.";
			break;
		}
		
		return description;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" src=\"").append(getSrc()).append("\"").append(lineSeparator);
		sb.append(" dst=\"").append(getDst()).append("\"").append(lineSeparator);
		
		// The hash line is printed only when getSrcHash returns a non-null value.
		if (getSrcHash() != null) {
			sb.append(" hash=\"").append(getSrcHash()).append("\"").append(lineSeparator);
		}
		
		sb.append(" status=\"").append(getStatusDescription()).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}
	
}
