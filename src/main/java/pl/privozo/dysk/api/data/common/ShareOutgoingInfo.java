/*
 * Describes an item the user shares with others: its name, whether it is shared, a user count and
 * the per-user privilege entries. These are bound to a "share" element whose "user" children sit
 * inline, without a wrapping element. The users count is a separate attribute and is neither
 * derived from nor checked against the list size. equals and hashCode cover all four fields, and
 * the list is compared element by element in order.
 */
package pl.privozo.dysk.api.data.common;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "share", strict = false)
public class ShareOutgoingInfo implements ApiData
{
	private String name;
	private boolean shared;
	private int users;
	private ArrayList<UserPrivilegeState> userPrivileges;

	/** @see ApiData */
	public ShareOutgoingInfo()
	{
		super();
		// Starts with an empty list, so getUserPrivileges returns non-null for an object built
		// this way until setUserPrivileges stores something else.
		userPrivileges = new ArrayList<>();
	}

	/** @see ApiData */
	public ShareOutgoingInfo(String name, boolean shared, int users, ArrayList<UserPrivilegeState> userPrivileges)
	{
		this.name = name;
		this.shared = shared;
		this.users = users;
		// Keeps the caller's list reference, so later changes to that list show through this
		// object; null is accepted.
		this.userPrivileges = userPrivileges;
	}

	/** @see ApiData */
	@Attribute(name = "name")
	public void setName(String name)
	{
		this.name = name;
	}

	/** @see ApiData */
	@Attribute(name = "shared")
	public void setIsShared(boolean shared)
	{
		this.shared = shared;
	}

	/** @see ApiData */
	@Attribute(name = "users", required = false)
	public void setUsersNum(int users)
	{
		this.users = users;
	}

	/** @see ApiData */
	@ElementList(entry = "user", inline = true, required = false)
	public void setUserPrivileges(ArrayList<UserPrivilegeState> userPrivileges)
	{
		// Replaces the list reference; if null is stored, toString prints no entries.
		this.userPrivileges = userPrivileges;
	}

	/** @see ApiData */
	@Attribute(name = "name")
	public String getName()
	{
		return name;
	}

	/** @see ApiData */
	@Attribute(name = "shared")
	public boolean getIsShared()
	{
		return shared;
	}

	/** @see ApiData */
	@Attribute(name = "users", required = false)
	public int getUsersNum()
	{
		return users;
	}

	/** @see ApiData */
	@ElementList(entry = "user", inline = true, required = false)
	public ArrayList<UserPrivilegeState> getUserPrivileges()
	{
		return userPrivileges;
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
			ShareOutgoingInfo other = (ShareOutgoingInfo) obj;

			ret = (null == name ? (null == other.name) : name.equals(other.name));
			ret = ret && shared == other.shared;
			ret = ret && users == other.users;
			// Matches on the same reference or both null; otherwise ArrayList.equals compares the
			// size and each pair of entries in order, so the same users in a different order are
			// not equal.
			ret = ret && ((userPrivileges == other.userPrivileges) || ((null != userPrivileges) && (userPrivileges.equals(other.userPrivileges))));
		}

		return ret;
	}

	/**
	 * @see ApiData
	 */
	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 13 * hash + (null != name ? name.hashCode() : 0);
		hash = 13 * hash + (shared ? 1 : 0);
		hash = 13 * hash + users;
		hash = 13 * hash + (null != userPrivileges ? userPrivileges.hashCode() : 0);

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
		b.append(" shared=\"").append(shared).append("\"").append(eol);
		// Prints the users attribute, not the list size, before the entries.
		b.append(" users=").append(users).append(" { ").append(eol);
		if (null != userPrivileges)
			for (UserPrivilegeState o : userPrivileges)
				b.append("  ").append(o.toString().replaceAll(eol, eol + "  ")).append(eol);
		b.append(" }").append(eol).append("}");

		return b.toString();
	}
}
