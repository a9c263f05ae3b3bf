/*
 * Carries an email and password that Simple XML writes as two attributes of one user element
 * inside register under request. validateRequestData does nothing, so any values, null included,
 * pass. equals and hashCode cover both fields, with two nulls compared as equal.
 */
package pl.privozo.dysk.api.data.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "request")
public class PlayRegistrationData implements RequestData
{
	@Path("register/user")
	@Attribute(name = "email")
	private final String email;

	/**
	 * Shares the register/user path with email, so both attributes land on one element.
	 */
	@Path("register/user")
	@Attribute(name = "password")
	private final String password;

	public PlayRegistrationData(final String email, final String password)
	{
		this.email = email;
		this.password = password;
	}

	@Override
	public void validateRequestData()
	{
		// no need to validate
	}

	@Override
	public int hashCode()
	{
		// With both fields null the result is 31 * (31 * 1) = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final PlayRegistrationData other = (PlayRegistrationData) obj;
		if (email == null)
		{
			if (other.email != null)
			{
				return false;
			}
		}
		else if (!email.equals(other.email))
		{
			return false;
		}
		if (password == null)
		{
			if (other.password != null)
			{
				return false;
			}
		}
		else if (!password.equals(other.password))
		{
			return false;
		}
		return true;
	}
}
