/*
 * Holds a list of source-to-destination copy entries that Simple XML writes as a request element
 * with a copy list. Each constructor fills the same internal list, from a collection, an array,
 * one entry, or the fields of a new entry. validateRequestData passes that list and a callback to
 * RequestValidator.validateElements, and the callback checks each entry's source and destination
 * as filenames. equals, hashCode and toString depend on the list alone.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

@Root(name = "request")
public class CopyRequestData implements RequestData
{
	@ElementList(name = "copy")
	private final List<MoveCopyInfo> copyList = new ArrayList<MoveCopyInfo>();

	/**
	 * Copies the caller's elements into this object's own list, so later changes to the argument
	 * list do not show here; a null list throws NullPointerException from addAll.
	 */
	public CopyRequestData(final List<MoveCopyInfo> copyList)
	{
		this.copyList.addAll(copyList);
	}

	public CopyRequestData(final MoveCopyInfo[] copyList)
	{
		this.copyList.addAll(Arrays.asList(copyList));
	}

	public CopyRequestData(final MoveCopyInfo copyInfo)
	{
		this.copyList.add(copyInfo);
	}

	public CopyRequestData(final String src, final String dst, final String srcHash)
	{
		this.copyList.add(new MoveCopyInfo(src, dst, srcHash));
	}

	public CopyRequestData(final String src, final String dst)
	{
		this.copyList.add(new MoveCopyInfo(src, dst));
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		RequestValidator.validateElements(copyList, new RequestValidator.ElementValidator<MoveCopyInfo>()
		{
			@Override
			public void validateElem(final MoveCopyInfo elem) throws FilenameValidationException, PathLengthValidationException
			{
				RequestValidator.validateFilename(elem.getSrc());
				RequestValidator.validateFilename(elem.getDst());
			}
		});
	}

	@Override
	public boolean equals(final Object other)
	{
		if (other == null)
		{
			return false;
		}

		if (this.getClass() != other.getClass())
		{
			return false;
		}

		final CopyRequestData otherData = (CopyRequestData) other;

		// Equality is List.equals: the same entries in the same order, so two requests holding the
		// same entries in a different order are not equal.
		return copyList == otherData.copyList || (copyList != null && copyList.equals(otherData.copyList));

	}

	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 53 * hash + (this.copyList != null ? this.copyList.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append(" copy { ").append(NEW_LINE);
		for (final MoveCopyInfo copyInfo : this.copyList)
		{
			// replaceAll treats the line separator as a regex and adds two spaces after each one,
			// so every line of a multi-line entry stays nested under copy {.
			builder.append("  ").append(copyInfo.toString().replaceAll(NEW_LINE, NEW_LINE + "  ")).append(NEW_LINE);
		}
		builder.append(" }").append(NEW_LINE).append("}");
		return builder.toString();
	}
}
