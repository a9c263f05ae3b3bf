/*
 * Adds a numeric state to a user-privilege entry, using the PENDING, ACCEPTED and REJECTED codes
 * from ShareIncomingInfo; these entries fill the user list of ShareOutgoingInfo. getState maps the
 * code to a label, while toString prints the raw number. equals compares name, privileges and
 * state.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "user", strict = false)
public class UserPrivilegeState extends UserPrivilegeInfo
{
	private int state;

	/** @see ApiData */
	public UserPrivilegeState()
	{
		super();
	}

	public UserPrivilegeState(String userName, UserPrivilegesType privileges, int state)
	{
		super(userName, privileges);
		this.state = state;
	}

	public UserPrivilegeState(UserPrivilegeInfo orig)
	{
		super(orig);
		// A copied entry starts at 0, which is ShareIncomingInfo.PENDING.
		this.state = 0;
	}

	@Attribute(name = "state")
	public void setStateCode(int state)
	{
		this.state = state;
	}

	@Attribute(name = "state")
	public int getStateCode()
	{
		return state;
	}

	/** @see ShareIncomingInfo */
	public String getState()
	{
		String stateStr;

		// For example, 1 gives "Accepted", and any code outside 0 to 2 gives "Unknown".
		switch (state)
		{
			case ShareIncomingInfo.PENDING:
				stateStr = "Pending";
				break;
			case ShareIncomingInfo.ACCEPTED:
				stateStr = "Accepted";
				break;
			case ShareIncomingInfo.REJECTED:
				stateStr = "Rejected";
				break;
			default:
				stateStr = "Unknown";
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

		// Accepts objects of this runtime class or its subclasses; a plain UserPrivilegeInfo fails
		// this check and is never equal here.
		ret = ((null != obj)
						&& (getClass() == obj.getClass() || getClass().isAssignableFrom(obj.getClass())));

		if (ret)
		{
			UserPrivilegeState other = (UserPrivilegeState) obj;

			ret = (null == getName() ? (null == other.getName()) : getName().equals(other.getName()));
			ret = ret && (getPrivileges() == other.getPrivileges());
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
		int hash = 7;
		hash = 53 * hash + (null != getName() ? getName().hashCode() : 0);
		hash = 53 * hash + (null != getPrivileges() ? getPrivileges().hashCode() : 0);
		// With name and privileges null and state 2, the hash is 53*(53*(53*7))+2 = 1042141.
		hash = 53 * hash + state;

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
		b.append(" privileges=\"").append(getPrivileges()).append("\"").append(eol);
		// Prints the number, not the getState label.
		b.append(" state=\"").append(state).append("\"").append(eol);
		b.append("}");

		return b.toString();
	}
}
