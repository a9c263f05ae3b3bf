/*
 * Carries a list of public-link generation entries, each naming a source file, a PublicLinkType
 * and optionally a password, which Simple XML writes as a request element with a generate list.
 * The list is filled once by a constructor and then only read. validateRequestData passes it with
 * a callback to RequestValidator.validateElements; the callback checks only each entry's name as a
 * filename, so type and password are not checked here. equals, hashCode and toString depend on the
 * list contents alone.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.PublicLinkBaseInfo;
import pl.privozo.dysk.api.data.common.PublicLinkType;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

@Root(name = "request")
public class CreatePublicLinksRequestData implements RequestData
{
	@ElementList(name = "generate")
	private final List<PublicLinkBaseInfo> linkMakeList = new ArrayList<PublicLinkBaseInfo>();

	public CreatePublicLinksRequestData(final List<PublicLinkBaseInfo> linkMakeList)
	{
		this.linkMakeList.addAll(linkMakeList);
	}

	public CreatePublicLinksRequestData(final PublicLinkBaseInfo[] linkMakeList)
	{
		this.linkMakeList.addAll(Arrays.asList(linkMakeList));
	}

	public CreatePublicLinksRequestData(final PublicLinkBaseInfo linkMakeInfo)
	{
		this.linkMakeList.add(linkMakeInfo);
	}

	/**
	 * Builds a single-entry request; the two-argument form below leaves the password out and uses
	 * the PublicLinkBaseInfo constructor without it.
	 */
	public CreatePublicLinksRequestData(final String srcFileName, final PublicLinkType linkType, final String password)
	{
		this.linkMakeList.add(new PublicLinkBaseInfo(srcFileName, linkType, password));
	}

	public CreatePublicLinksRequestData(final String srcFileName, final PublicLinkType linkType)
	{
		this.linkMakeList.add(new PublicLinkBaseInfo(srcFileName, linkType));
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		RequestValidator.validateElements(linkMakeList, new RequestValidator.ElementValidator<PublicLinkBaseInfo>()
		{
			@Override
			public void validateElem(final PublicLinkBaseInfo elem) throws FilenameValidationException, PathLengthValidationException
			{
				RequestValidator.validateFilename(elem.getName());
			}
		});
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (getClass() != obj.getClass())
		{
			return false;
		}
		final CreatePublicLinksRequestData other = (CreatePublicLinksRequestData) obj;
		// Equal only when both lists hold equal entries in the same order, as List.equals
		// requires.
		return linkMakeList == other.linkMakeList || (linkMakeList != null && linkMakeList.equals(other.linkMakeList));
	}

	@Override
	public int hashCode()
	{
		int hash = 3;
		// An empty list hashes to 1, so an empty request yields 97 * 3 + 1 = 292.
		hash = 97 * hash + (this.linkMakeList != null ? this.linkMakeList.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String NEW_LINE = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append(" {").append(NEW_LINE);
		builder.append(" generate { ").append(NEW_LINE);
		for (final PublicLinkBaseInfo link : this.linkMakeList)
		{
			// The extra spaces after each line separator keep a multi-line entry indented under
			// generate {.
			builder.append("  ").append(link.toString().replaceAll(NEW_LINE, NEW_LINE + "  ")).append(NEW_LINE);
		}
		builder.append(" }").append(NEW_LINE).append("}");
		return builder.toString();
	}
}
