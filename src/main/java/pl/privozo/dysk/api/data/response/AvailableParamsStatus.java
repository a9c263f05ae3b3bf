/*
 * Reads the server's list of available request parameters from a "params" element with one "param"
 * string per entry, through an annotated setter and getter pair. The list is optional, and
 * toString tolerates a null list.
 */
package pl.privozo.dysk.api.data.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The response listing the available request parameters.
 */
@Root(strict = false)
public class AvailableParamsStatus implements ResponseData
{
	private ArrayList<String> availableParams;

	/**
	 * Starts with an empty list, so when the "params" element is absent the field keeps it instead
	 * of staying null.
	 */
	public AvailableParamsStatus()
	{
		this.availableParams = new ArrayList<String>();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, and accepts null.
	 */
	public AvailableParamsStatus(final ArrayList<String> availableParams)
	{
		this.availableParams = availableParams;
	}

	/**
	 * type = String.class gives Simple XML the entry type; the getter must carry the same settings
	 * to form one property.
	 */
	@ElementList(entry = "param", name = "params", required = false, type = String.class)
	public void setAvailableParams(final ArrayList<String> availableParams)
	{
		this.availableParams = availableParams;
	}

	@ElementList(entry = "param", name = "params", required = false, type = String.class)
	public ArrayList<String> getAvailableParams()
	{
		return availableParams;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" params { ").append(newLine);

		if (availableParams != null)
		{
			for (String param: availableParams)
			{
				str.append("  param ").append(param).append(newLine);
			}
		}

		str.append(" }").append(newLine);
		str.append("}");

		return str.toString();
	}
}
