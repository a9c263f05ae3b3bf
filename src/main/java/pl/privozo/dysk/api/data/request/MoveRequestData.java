/*
 * Holds a list of source-to-destination move entries, each optionally carrying a source hash, that
 * Simple XML writes as a request element with a move list. Constructors fill the list from a
 * collection, an array, one entry, or the fields of a new entry. validateRequestData passes the
 * list with a callback to RequestValidator.validateElements, and the callback checks source and
 * destination as filenames and the source hash through validateHash. equals, hashCode and toString
 * depend only on the list.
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
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

@Root(name = "request")
public class MoveRequestData implements RequestData
{
	@ElementList(name = "move")
	private final List<MoveCopyInfo> moveList = new ArrayList<MoveCopyInfo>();

	public MoveRequestData(final List<MoveCopyInfo> moveList)
	{
		this.moveList.addAll(moveList);
	}

	public MoveRequestData(final MoveCopyInfo[] moveList)
	{
		this.moveList.addAll(Arrays.asList(moveList));
	}

	public MoveRequestData(final MoveCopyInfo moveInfo)
	{
		this.moveList.add(moveInfo);
	}

	public MoveRequestData(final String src, final String dst, final String srcHash)
	{
		this.moveList.add(new MoveCopyInfo(src, dst, srcHash));
	}

	/**
	 * Builds an entry without a source hash; validation still calls validateHash on it with true
	 * as the second argument, so whether such a move passes depends on that method.
	 */
	public MoveRequestData(final String src, final String dst)
	{
		this.moveList.add(new MoveCopyInfo(src, dst));
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		RequestValidator.validateElements(moveList, new RequestValidator.ElementValidator<MoveCopyInfo>()
		{
			@Override
			public void validateElem(final MoveCopyInfo elem) throws FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException
			{
				RequestValidator.validateFilename(elem.getSrc());
				RequestValidator.validateFilename(elem.getDst());
				// Runs after both filename checks, so a bad name in an entry is reported before
				// any hash problem in it; copy requests skip this check.
				RequestValidator.validateHash(elem.getSrcHash(), true);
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

		final MoveRequestData otherData = (MoveRequestData) other;

		// Order counts: the same moves listed in a different order are not equal.
		return moveList == otherData.moveList || (moveList != null && moveList.equals(otherData.moveList));
	}

	@Override
	public int hashCode()
	{
		int hash = 3;
		// With an empty list, List.hashCode is 1 and the result is 31 * 3 + 1 = 94.
		hash = 31 * hash + (this.moveList != null ? this.moveList.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append(" move { ").append(NEW_LINE);
		for (final MoveCopyInfo moveInfo : this.moveList)
		{
			builder.append("  ").append(moveInfo.toString().replaceAll(NEW_LINE, NEW_LINE + "  ")).append(NEW_LINE);
		}
		builder.append(" }").append(NEW_LINE).append("}");
		return builder.toString();
	}
}
