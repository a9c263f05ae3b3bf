/*
 * Holds a mixed list of file and directory delete entries that Simple XML writes inside a delete
 * element, each entry named file or dir by its concrete class. Constructors take either a
 * collection or an array; there is no single-entry form. validateRequestData passes the list and a
 * callback to RequestValidator.validateElements, and the callback checks each entry's name as a
 * filename whether it is a file or a directory. equals and hashCode compare the list alone.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.DeleteDirInfo;
import pl.privozo.dysk.api.data.common.DeleteFileInfo;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

@Root(name = "request")
public class MassDeleteRequestData implements RequestData
{
	/**
	 * The union is inline, so entries sit directly under delete with no wrapper; a DeleteFileInfo
	 * becomes a file element and a DeleteDirInfo a dir element, and on reading each tag maps back
	 * to its class.
	 */
	@Path("delete")
	@ElementListUnion(
	{
		@ElementList(entry = "file", inline = true, type = DeleteFileInfo.class),
		@ElementList(entry = "dir", inline = true, type = DeleteDirInfo.class)
	})
	private final List<DeleteInfo> deleteList = new ArrayList<DeleteInfo>();

	public MassDeleteRequestData(final List<DeleteInfo> deleteList)
	{
		// Adds the entries one by one in the caller's order; a null list throws
		// NullPointerException when the loop starts.
		for (final DeleteInfo deleteInfo : deleteList)
		{
			this.deleteList.add(deleteInfo);
		}
	}

	public MassDeleteRequestData(final DeleteInfo[] deleteList)
	{
		this.deleteList.addAll(Arrays.asList(deleteList));
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{

		RequestValidator.validateElements(deleteList, new RequestValidator.ElementValidator<DeleteInfo>()
		{

			@Override
			public void validateElem(final DeleteInfo elem) throws FilenameValidationException, PathLengthValidationException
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

		final MassDeleteRequestData otherData = (MassDeleteRequestData) other;

		return (deleteList == otherData.deleteList) || (deleteList != null && deleteList.equals(otherData.deleteList));

	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// An empty list hashes to 1, giving 13 * 7 + 1 = 92.
		hash = 13 * hash + (this.deleteList != null ? this.deleteList.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append(" copy { ").append(NEW_LINE);
		for (final DeleteInfo deleteInfo : this.deleteList)
		{
			builder.append("  ").append(deleteInfo.toString().replaceAll(NEW_LINE, NEW_LINE + "  ")).append(NEW_LINE);
		}
		builder.append(" }").append(NEW_LINE).append("}");
		return builder.toString();
	}
}
