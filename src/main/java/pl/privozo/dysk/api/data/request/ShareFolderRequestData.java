/*
 * Builds the XML body for sharing a folder with users: a "request" root whose "share" element
 * holds one "user" entry per UserPrivilegeInfo plus an optional "message". Every constructor
 * appends its input to the same users list, so callers may pass a list, an array, a single entry
 * or a user name with a privilege type. validateRequestData passes the list to
 * RequestValidator.validateElements with a callback that checks each entry's name as an email
 * address. equals, hashCode and toString all work from message and users together.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;

/**
 * Request data for sharing a folder with one or more users, optionally with a message.
 */
@Root(name = "request")
public class ShareFolderRequestData implements RequestData
{
	@ElementList(entry = "user", inline = true)
	@Path("share")
	private final List<UserPrivilegeInfo> users = new ArrayList<UserPrivilegeInfo>();

	/**
	 * Not required, so the constructors without a message can leave it null.
	 */
	@Element(name = "message", required = false)
	@Path("share")
	private final String message;

	public ShareFolderRequestData(final List<UserPrivilegeInfo> newUsers, final String message)
	{
		users.addAll(newUsers);
		this.message = message;
	}

	public ShareFolderRequestData(final List<UserPrivilegeInfo> newUsers)
	{
		this(newUsers, null);
	}

	public ShareFolderRequestData(final UserPrivilegeInfo[] newUsers, final String message)
	{
		users.addAll(Arrays.asList(newUsers));
		this.message = message;
	}

	public ShareFolderRequestData(final UserPrivilegeInfo[] newUsers)
	{
		this(newUsers, null);
	}

	public ShareFolderRequestData(final UserPrivilegeInfo newUser, final String message)
	{
		this.users.add(newUser);
		this.message = message;
	}

	public ShareFolderRequestData(final UserPrivilegeInfo newUsers)
	{
		this(newUsers, null);
	}

	/**
	 * The name is paired with the privilege type here, so it must be an email address to pass
	 * validateRequestData.
	 */
	public ShareFolderRequestData(final String userName, final UserPrivilegesType permissions, final String message)
	{
		this.users.add(new UserPrivilegeInfo(userName, permissions));
		this.message = message;
	}

	public ShareFolderRequestData(final String userName, final UserPrivilegesType permissions)
	{
		this(userName, permissions, null);
	}

	@Override
	public void validateRequestData() throws DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException
	{
		// Each entry's name must be a valid email address; the callback can throw
		// InvalidEmailValidationException, and validateElements declares the list-level
		// exceptions.
		RequestValidator.validateElements(users, new RequestValidator.ElementValidator<UserPrivilegeInfo>()
		{
			@Override
			public void validateElem(final UserPrivilegeInfo elem) throws InvalidEmailValidationException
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
			ShareFolderRequestData req = (ShareFolderRequestData) obj;
			// Messages are compared null-safely, then the lists element by element in order, so
			// the same two users added in opposite order make unequal requests.
			equals =
				(message == null ? req.message == null : message.equals(req.message)) &&
					(users == req.users || users != null && users.equals(req.users));
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// With a null message and an empty list this gives 47 * (329 + 0) + 1 = 15464, since an
		// empty ArrayList hashes to 1.
		return 47 * (329 + (message != null ? message.hashCode() : 0)) + (users != null ? users.hashCode() : 0);
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" share { ").append(newLine);

		if (users != null)
		{
			for (UserInfo user: users)
			{
				// Each user's text is indented by two spaces, including its continuation lines, by
				// replacing every line separator with the separator plus two spaces.
				str.append("  ").append(user.toString().replaceAll(newLine, newLine + "  ")).append(newLine);
			}

			// A null message prints as message="null".
			str.append("  message=\"").append(message).append("\"").append(newLine);
		}

		str.append(" }").append(newLine);

		str.append("}");

		return str.toString();
	}
}
