/*
 * Lists the two kinds of public link; toString returns the lowercase text each constant was built
 * with.
 */
package pl.privozo.dysk.api.data.common;

public enum PublicLinkType
{
	link("link"),
	gallery("gallery");

	private final String type;

	PublicLinkType(String type)
	{
		this.type = type;
	}

	@Override
	public final String toString()
	{
		return type;
	}
}
