/*
 * Wraps a list of directory entries to be created, which Simple XML writes as a request element
 * holding an mkdir list. Constructors accept a collection, an array, one entry, or a bare name
 * wrapped into a new DirMetaInfo. validateRequestData hands the list and a callback to
 * RequestValidator.validateElements, and the callback checks each entry's name as a filename.
 * equals and hashCode compare and hash that list only.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

@Root(name = "request")
public class CreateDirsRequestData implements RequestData
{
	@ElementList(name = "mkdir")
	private final List<DirMetaInfo> mkList = new ArrayList<DirMetaInfo>();

	public CreateDirsRequestData(final List<DirMetaInfo> mkList)
	{
		this.mkList.addAll(mkList);
	}

	/**
	 * Arrays.asList views the array and addAll copies its elements, so later writes to the array
	 * do not change this request; a null array throws NullPointerException.
	 */
	public CreateDirsRequestData(final DirMetaInfo[] mkList)
	{
		this.mkList.addAll(Arrays.asList(mkList));
	}

	public CreateDirsRequestData(final DirMetaInfo createList)
	{
		this.mkList.add(createList);
	}

	public CreateDirsRequestData(final String filename)
	{
		this.mkList.add(new DirMetaInfo(filename));
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		RequestValidator.validateElements(mkList, new RequestValidator.ElementValidator<DirMetaInfo>()
		{
			@Override
			public void validateElem(final DirMetaInfo elem) throws FilenameValidationException, PathLengthValidationException
			{
				RequestValidator.validateFilename(elem.getName());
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

		final CreateDirsRequestData otherData = (CreateDirsRequestData) other;

		return mkList == otherData.mkList || (mkList != null && mkList.equals(otherData.mkList));
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// For an empty list List.hashCode is 1, so the result is 41 * 7 + 1 = 288.
		hash = 41 * hash + (this.mkList != null ? this.mkList.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append(" mkdir { ").append(NEW_LINE);
		for (final DirMetaInfo dir : this.mkList)
		{
			// Each line of a directory's own toString is indented two spaces under mkdir {, since
			// every separator is replaced by the separator plus two spaces.
			builder.append("  ").append(dir.toString().replaceAll(NEW_LINE, NEW_LINE + "  ")).append(NEW_LINE);
		}
		builder.append(" }").append(NEW_LINE).append("}");
		return builder.toString();
	}
}
