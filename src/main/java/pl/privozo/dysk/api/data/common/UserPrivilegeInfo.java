/*
 * Adds a read or read-write privilege to a user name, as a "privileges" attribute on the same
 * "user" element. The copy constructor duplicates the name through UserInfo and shares the enum
 * constant. equals compares name and privileges and also accepts instances of subclasses.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "user", strict = false)
public class UserPrivilegeInfo extends UserInfo
{
	private UserPrivilegesType privileges;

	public UserPrivilegeInfo()
	{
		super();
	}

	public UserPrivilegeInfo(String userName, UserPrivilegesType privileges)
	{
		super(userName);
		this.privileges = privileges;
	}

	public UserPrivilegeInfo(UserPrivilegeInfo orig)
	{
		super(orig);
		// Enum constants are shared instances, so copying the reference is a full copy.
		this.privileges = orig.privileges;
	}

	@Attribute(name = "privileges")
	public void setPrivileges(UserPrivilegesType privileges)
	{
		this.privileges = privileges;
	}

	@Attribute(name = "privileges")
	public UserPrivilegesType getPrivileges()
	{
		return privileges;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean ret = false;

		// The second test lets an object of a subclass, such as a UserPrivilegeState, match; only
		// name and privileges are then compared, and its state is ignored.
		ret = ((null != obj)
						&& (getClass() == obj.getClass() || getClass().isAssignableFrom(obj.getClass())));

		if (ret)
		{
			UserPrivilegeInfo other = (UserPrivilegeInfo) obj;

			ret = (null == getName() ? (null == other.getName()) : getName().equals(other.getName()));
			ret = ret && (privileges == other.privileges);
		}

		return ret;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 23 * hash + (null != getName() ? getName().hashCode() : 0);
		// Uses its own start value 7 and multiplier 23, independent of the UserInfo hash.
		hash = 23 * hash + (null != privileges ? privileges.hashCode() : 0);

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
		b.append(" userName=\"").append(getName()).append("\"").append(eol);
		b.append(" privileges=\"").append(privileges).append("\"").append(eol);
		b.append("}");

		return b.toString();
	}
}
