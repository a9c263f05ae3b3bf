package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.ApiData;

/**
 * Holds additional information regarding server response.
 * 
 */
@Root(name = "details")
public interface ErrorDetails extends ApiData {

	/**
	 * Converts additional information to one text line message.
	 * 
	 * @return object property values in a text line
	 */
	public abstract String asMessage();
}
