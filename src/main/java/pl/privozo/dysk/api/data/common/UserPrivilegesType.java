/*
 * Lists the two privilege levels, read and read-write; toString returns the short code each was
 * built with.
 */
package pl.privozo.dysk.api.data.common;

public enum UserPrivilegesType
{
	r("r"), rw("rw");
	String privileges;

	private UserPrivilegesType(String privileges)
	{
		this.privileges = privileges;
	}

	@Override
	public final String toString()
	{
		return privileges;
	}
}
