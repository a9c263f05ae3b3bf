/*
 * Holds a single user name, bound to the "name" attribute of a "user" element, and is
 * serializable; the privilege classes build on it. equals requires an exact class match and
 * compares only the name, and hashCode and toString use the same field.
 */
package pl.privozo.dysk.api.data.common;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "user", strict = false)
public class UserInfo implements Serializable, ApiData
{
	private String userName;

	public UserInfo()
	{
		super();
	}

	/**
	 * The annotation on the parameter lets Simple XML build the object through this constructor
	 * from the attribute value.
	 */
	public UserInfo(@Attribute(name = "name") String userName)
	{
		this.userName = userName;
	}

	public UserInfo(UserInfo orig)
	{
		// Copies the name into a new String; a null name in orig makes this throw
		// NullPointerException.
		this.userName = new String(orig.getName());
	}

	@Attribute(name = "name")
	public void setName(String userName)
	{
		this.userName = userName;
	}

	@Attribute(name = "name")
	public String getName()
	{
		return userName;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean ret = false;

		ret = ((null != obj) && (getClass() == obj.getClass()));

		if (ret)
		{
			UserInfo other = (UserInfo) obj;

			ret = (null == userName ? (null == other.userName) : userName.equals(other.userName));
		}

		return ret;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public int hashCode()
	{
		int hash = 1;
		// With a null name the hash is 91.
		hash = 91 * hash + (null != userName ? userName.hashCode() : 0);

		return hash;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		String eol = System.getProperty("line.separator");

		b.append(getClass().getName()).append(" {").append(eol);
		b.append(" name=\"").append(this.userName).append("\"").append(eol);
		b.append("}");

		return b.toString();
	}
}
