/*
 * Builds the XML body asking the server to pack several named files into one ZIP: each name
 * becomes a ZipEntry written as an "entry" inside a "zip" list element. Both constructors convert
 * names in their given order, and that order is kept in the XML and used by equals.
 * validateRequestData checks every entry's name with RequestValidator.validateFilename, whose
 * callback can throw filename or path-length exceptions.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.ZipEntry;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

/**
 * Request data for packing multiple files into one ZIP.
 */
@Root(name = "request")
public class ZipRequestData implements RequestData
{
	/**
	 * The list element is named "zip", and each entry in it is written as an "entry" child.
	 */
	@ElementList(entry = "entry", name = "zip")
	private final List<ZipEntry> entryList = new ArrayList<ZipEntry>();

	/**
	 * Names are wrapped one by one, so a list of three names yields three entries in the same
	 * order.
	 */
	public ZipRequestData(final List<String> names)
	{
		for (String name: names)
		{
			entryList.add(new ZipEntry(name));
		}
	}

	public ZipRequestData(final String[] names)
	{
		for (String name: names)
		{
			entryList.add(new ZipEntry(name));
		}
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		RequestValidator.validateElements(entryList, new RequestValidator.ElementValidator<ZipEntry>()
		{
			@Override
			public void validateElem(final ZipEntry elem) throws FilenameValidationException, PathLengthValidationException
			{
				// Validates the name held by the ZipEntry, so the name rules apply to what was
				// passed to the constructor.
				RequestValidator.validateFilename(elem.getName());
			}
		});
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean equals = false;
		if (obj != null && getClass() == obj.getClass())
		{
			ZipRequestData req = (ZipRequestData) obj;
			// Order-sensitive: ["a", "b"] and ["b", "a"] make unequal requests.
			equals = (entryList == req.entryList || entryList.equals(req.entryList));
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// An empty entry list hashes to 1, giving 146.
		return 145 + entryList.hashCode();
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" zip { ").append(newLine);

		for (ZipEntry entry: entryList)
		{
			// Each entry's text is indented by two spaces, continuation lines included.
			str.append("  ").append(entry.toString().replaceAll(newLine, newLine + "  ")).append(newLine);
		}

		str.append(" }").append(newLine);

		str.append("}");

		return str.toString();
	}
}
