/*
 * Builds the XML body for removing shares from a folder: a "request" root with an "unshare" list
 * element holding one "user" entry per UserInfo. All constructors append to the same list, whether
 * given a list, an array, one UserInfo or a bare user name. validateRequestData checks every
 * entry's name as an email address through RequestValidator.validateElements. equals and hashCode
 * depend only on the list.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;

/**
 * Request data for deleting a share from a folder. Can include multiple shared users.
 */
@Root(name = "request")
public class UnshareFolderRequestData implements RequestData
{
	/**
	 * Not inline, so name = "unshare" becomes the wrapping element and each UserInfo is written as
	 * a "user" child inside it.
	 */
	@ElementList(entry = "user", name = "unshare")
	private final List<UserInfo> users = new ArrayList<UserInfo>();

	public UnshareFolderRequestData(final List<UserInfo> users)
	{
		// addAll copies the caller's references into this object's own list.
		this.users.addAll(users);
	}

	public UnshareFolderRequestData(final UserInfo[] users)
	{
		this.users.addAll(Arrays.asList(users));
	}

	public UnshareFolderRequestData(final UserInfo user)
	{
		this.users.add(user);
	}

	public UnshareFolderRequestData(final String userName)
	{
		// The name is wrapped in a UserInfo; it must be an email address to pass validation.
		this.users.add(new UserInfo(userName));
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		RequestValidator.validateElements(users, new RequestValidator.ElementValidator<UserInfo>()
		{
			@Override
			public void validateElem(final UserInfo elem) throws InvalidEmailValidationException
			{
				RequestValidator.validateEmail(elem.getName());
			}
		});
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean equals = false;
		if (obj != null && getClass() == obj.getClass())
		{
			UnshareFolderRequestData req = (UnshareFolderRequestData) obj;
			// List equality is order-sensitive: the same users in a different order compare
			// unequal.
			equals = (users == req.users || users.equals(req.users));
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// An empty list hashes to 1, giving 498.
		return 497 + users.hashCode();
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" unshare { ").append(newLine);

		for (UserInfo user: users)
		{
			// Continuation lines of each user's text get the same two-space indent as its first
			// line.
			str.append("  ").append(user.toString().replaceAll(newLine, newLine + "  ")).append(newLine);
		}

		str.append(" }").append(newLine);

		str.append("}");

		return str.toString();
	}
}
