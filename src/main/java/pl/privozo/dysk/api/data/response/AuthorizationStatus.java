/*
 * Holds the server's reply to an authorization request: a message and a token read from "message"
 * and "token" elements. The annotations sit on matching setter and getter pairs, so Simple XML
 * binds each element through the methods, and strict = false lets other elements in the reply be
 * ignored. Both elements use the default required setting.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The response of the authorization request.
 */
@Root(strict = false)
public class AuthorizationStatus implements ResponseData
{
	private String message;
	private String token;

	/**
	 * Leaves both fields null until the deserializer calls the setters.
	 */
	public AuthorizationStatus()
	{
	}

	public AuthorizationStatus(final String message, final String token)
	{
		this.message = message;
		this.token = token;
	}

	/**
	 * Each setter and its getter carry the same element name so Simple XML treats them as one
	 * property; renaming only one half breaks the pairing.
	 */
	@Element(name = "message")
	public void setMessage(final String message)
	{
		this.message = message;
	}

	@Element(name = "token")
	public void setToken(final String token)
	{
		this.token = token;
	}

	@Element(name = "message")
	public String getMessage()
	{
		return message;
	}

	@Element(name = "token")
	public String getToken()
	{
		return token;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(newLine);

		str.append(" message=\"").append(getMessage()).append("\"").append(newLine);
		str.append(" token=\"").append(token).append("\"").append(newLine);

		str.append("}");

		return str.toString();
	}
}
