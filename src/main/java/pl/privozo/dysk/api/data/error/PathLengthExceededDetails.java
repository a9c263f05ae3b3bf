/*
 * Reports a path that was too long, holding the length found and the largest length allowed. Both
 * come from the required "path_length" and "max_allowed_length" elements of "details" through
 * getter/setter pairs. asMessage and toString print both values under their XML names.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class PathLengthExceededDetails implements ErrorDetails {
	
	private int invalidPathLenght;
	private int maxPathLenght;
	
	public PathLengthExceededDetails() {
		super();
	}
	
	/**
	 * Takes the offending length first and the limit second, which is the same order asMessage
	 * prints them in.
	 */
	public PathLengthExceededDetails(int invalidPathLenght, int maxPathLenght) {
		super();
		this.invalidPathLenght = invalidPathLenght;
		this.maxPathLenght = maxPathLenght;
	}

	@Element(name = "max_allowed_length")
	public void setMaxPathLenght(int maxPathLenght) {
		this.maxPathLenght = maxPathLenght;
	}

	@Element(name = "path_length")
	public void setInvalidPathLenght(int invalidPathLenght) {
		this.invalidPathLenght = invalidPathLenght;
	}

	@Element(name = "max_allowed_length")
	public int getMaxPathLenght() {
		return maxPathLenght;
	}

	@Element(name = "path_length")
	public int getInvalidPathLenght() {
		return invalidPathLenght;
	}
	
	@Override
	public String asMessage() {
		// With 300 and 255 this yields "path_length=300 max_allowed_length=255".
		return String.format("path_length=%d max_allowed_length=%d", invalidPathLenght, maxPathLenght);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		
		sb.append(getClass().getName()).append(" {").append(lineSeparator);
		sb.append(" path_length=\"").append(invalidPathLenght).append("\"").append(lineSeparator);
		sb.append(" max_allowed_length=\"").append(maxPathLenght).append("\"").append(lineSeparator);
		sb.append("}");
		
		return sb.toString();
	}
	
}
