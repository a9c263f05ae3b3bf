/*
 * Describes a share that another user offers: the shared item's name, the offering user, the
 * granted privileges and a numeric state, all bound from XML attributes. The state is kept as an
 * int code and is turned into a label only by getState, which toString uses. UserPrivilegeState
 * reads the public codes too, so both classes share one numbering.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ShareIncomingInfo implements ApiData
{
	/**
	 * Codes for the "state" attribute; any other value is still stored and is reported as unknown.
	 */
	public static final int PENDING = 0;
	public static final int ACCEPTED = 1;
	public static final int REJECTED = 2;

	private String name;
	private String user;
	private UserPrivilegesType privileges;
	private int state;

	/** @see ApiData */
	public ShareIncomingInfo()
	{
		super();
	}

	/** @see ApiData */
	public ShareIncomingInfo(String name, String user, UserPrivilegesType privileges, int state)
	{
		this.name = name;
		this.user = user;
		this.privileges = privileges;
		this.state = state;
	}

	/** @see ApiData */
	@Attribute(name = "name")
	public void setName(String name)
	{
		this.name = name;
	}

	/** @see ApiData */
	@Attribute(name = "user")
	public void setUser(String user)
	{
		this.user = user;
	}

	/** @see ApiData */
	@Attribute(name = "privileges")
	public void setPrivileges(UserPrivilegesType privileges)
	{
		this.privileges = privileges;
	}

	/** @see ApiData */
	@Attribute(name = "state")
	public void setStateCode(int state)
	{
		this.state = state;
	}

	/** @see ApiData */
	@Attribute(name = "name")
	public String getName()
	{
		return name;
	}

	/** @see ApiData */
	@Attribute(name = "user")
	public String getUser()
	{
		return user;
	}

	/** @see ApiData */
	@Attribute(name = "privileges")
	public UserPrivilegesType getPrivileges()
	{
		return privileges;
	}

	/** @see ApiData */
	@Attribute(name = "state")
	public int getStateCode()
	{
		return state;
	}

	/** @see ApiData */
	public String getState()
	{
		String stateStr;

		// For example, a state of 2 gives "Rejected", and 7 falls to the default branch.
		switch (state)
		{
			case PENDING:
				stateStr = "Pending";
				break;
			case ACCEPTED:
				stateStr = "Accepted";
				break;
			case REJECTED:
				stateStr = "Rejected";
				break;
			default:
				// This text differs from the "Unknown" that UserPrivilegeState returns for the
				// same case.
				stateStr = "Unknown state";
		}

		return stateStr;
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
			ShareIncomingInfo other = (ShareIncomingInfo) obj;

			ret = (null == name ? (null == other.name) : name.equals(other.name));
			ret = ret && (null == user ? (null == other.user) : user.equals(other.user));
			// Privilege constants are compared by identity, which also treats two nulls as equal.
			ret = ret && (privileges == other.privileges);
			ret = ret && (state == other.state);
		}

		return ret;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public int hashCode()
	{
		int hash = 5;
		hash = 31 * hash + (null != name ? name.hashCode() : 0);
		hash = 31 * hash + (null != user ? user.hashCode() : 0);
		hash = 31 * hash + (null != privileges ? privileges.hashCode() : 0);
		// The state is added as is; with the other fields null and state 1, the hash is
		// 31*(31*(31*(31*5)))+1 = 4617606.
		hash = 31 * hash + state;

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
		b.append(" name=\"").append(name).append("\"").append(eol);
		b.append(" user=\"").append(user).append("\"").append(eol);
		b.append(" privileges=\"").append(privileges).append("\"").append(eol);
		b.append(" state=\"").append(getState()).append("\"").append(eol);
		b.append("}");

		return b.toString();
	}
}
