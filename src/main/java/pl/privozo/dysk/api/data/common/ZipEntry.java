/*
 * Holds one named entry, bound as an "entry" element whose name attribute is read from the
 * annotated field; the name is set only through the constructor.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "entry")
public class ZipEntry implements ApiData
{
	@Attribute(name = "name")
	private String name;

	public ZipEntry(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
