package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The response of an IMSI registration.
 */
@Root(strict = false)
public class IMSIRegistrationData implements ResponseData
{
	/**
	 * These constants must match the text of the "status" element exactly, because valueOf is
	 * case-sensitive.
	 */
	public enum Status
	{
		IMSI_REGISTERED,
		IMSI_ACTIVE,
		IMSI_TRY,
		IMSI_TRYREGISTERED,
		IMSI_UNKNOWN;

		/**
		 * Finds a <code>Status</code> by its string value. If no match is found, null is returned.
		 *
		 * @param value The name of the constant to return.
		 *
		 * @return the enum constant with the specified value.
		 */
		public static Status safeValueOf(final String value)
		{
			// An unknown name gives null instead of IllegalArgumentException. A null value is not
			// caught, and valueOf throws NullPointerException for it.
			Status status = null;
			try
			{
				status = Status.valueOf(value);
			}
			catch (IllegalArgumentException e1)
			{
			}

			return status;
		}
	}

	/**
	 * The status is kept as a raw string, so an unknown value still reads in without error.
	 */
	private String status;
	private String email;

	public IMSIRegistrationData()
	{
	}

	public IMSIRegistrationData(final String status, final String email)
	{
		this.status = status;
		this.email = email;
	}

	@Element(name = "status")
	public void setStatus(final String status)
	{
		this.status = status;
	}

	/**
	 * The "email" element is optional and stays null when it is left out.
	 */
	@Element(name = "email", required = false)
	public void setEmail(final String email)
	{
		this.email = email;
	}

	@Element(name = "status")
	public String getStatus()
	{
		return status;
	}

	/**
	 * This returns null for an unrecognized status. IMSI_UNKNOWN comes back only when the server
	 * sends that exact name.
	 */
	public Status getStatusEnum()
	{
		return Status.safeValueOf(status);
	}

	@Element(name = "email", required = false)
	public String getEmail()
	{
		return email;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" status=\"").append(status).append("\"").append(newLine);
		str.append(" email=\"").append(email).append("\"").append(newLine);

		str.append("}");

		return str.toString();
	}
}
