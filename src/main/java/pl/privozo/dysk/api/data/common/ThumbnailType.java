/*
 * Defines fixed thumbnail presets, each with a code, a target width and height, a cropping flag
 * and a compression value.
 */
package pl.privozo.dysk.api.data.common;

public enum ThumbnailType
{
	/**
	 * Only A and B are cropped; E, E60 and E70 share 1400 by 1050 and differ only in compression
	 * (80, 60 and 70).
	 */
	A("A", 187, 120, true, 90),
	B("B", 236, 150, true, 90),
	C("C", 800, 600, false, 90),
	D("D", 1024, 768, false, 80),
	E("E", 1400, 1050, false, 80),
	E60("E60", 1400, 1050, false, 60),
	E70("E70", 1400, 1050, false, 70),
	F("F", 1920, 1080, false, 80),;

	public final String code;
	public final int width;
	public final int height;
	public final boolean cropping;
	public final int compression;

	private ThumbnailType(String code, int w, int h, boolean crop, int compression)
	{
		this.code = code;
		this.width = w;
		this.height = h;
		this.cropping = crop;
		this.compression = compression;
	}

	/**
	 * These getters return the same values as the public final fields.
	 */
	public final String getCode()
	{
		return code;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final boolean isCropped()
	{
		return cropping;
	}

	public final int getCompressionPercent()
	{
		return compression;
	}
};
