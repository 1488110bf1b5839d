package com.zenrano.xcommon;

public class CStyleUtils
{
	static int searchOffset = 0;

	public static String scaleCss( float factor, int addToMax, String css )
	{
		if (factor != 1.0f)
		{
			String[] scale = {"22pt", "20pt", "18pt", "16pt", "14pt", "12pt", "11pt", "10pt", "9pt", "8pt"};
			for (int x = 0; x < scale.length; x++)
			{
				// Each size is shifted by addToMax before scaling. With factor 1.5 and addToMax 2,
				// ":10pt" becomes ":18pt". The larger sizes are replaced first, so "12pt" is not
				// picked up by the "2pt"-like patterns. A result could still be matched again by a
				// later entry in the list, so results are marked until the loop ends.
				css = css.replaceAll(":" + scale[x], ":\u0001" + (int) (factor * (Integer.valueOf(scale[x].substring(0, scale[x].length() - 2)).intValue() + addToMax)) + "pt");
			}
			css = css.replace(":\u0001", ":");
		}
		return css;
	}

	public static int[] scaleSizeArray( float factor, int[] array )
	{
		int[] result = new int[array.length];
		for (int count = 0; count < array.length; count++)
		{
			result[count] = (int) (factor * array[count]);
		}
		return result;
	}

	public static String scaleFormSizes( float factor, String css )
	{
		String temp = css;
		String scaled;
		searchOffset = 0;
		while ((scaled = scaleAttribute(factor, temp, searchOffset, "preferredSize")) != null)
		{
			temp = scaled;
		}
		searchOffset = 0;
		while ((scaled = scaleAttribute(factor, temp, searchOffset, "minimumSize")) != null)
		{
			temp = scaled;
		}
		searchOffset = 0;
		while ((scaled = scaleAttribute(factor, temp, searchOffset, "maximumSize")) != null)
		{
			temp = scaled;
		}
		return temp;
	}

	private static String scaleAttribute( float factor, String css, int offset, String attName )
	{
		int base = css.indexOf(attName, offset);
		// A match at index 0 is treated as not found.
		if (base > 0)
		{
			int end = css.indexOf("\"", base + attName.length() + 3);
			if (end > base)
			{
				// This skips the attribute name plus the two characters '=' and the opening quote.
				// For preferredSize="120" with factor 1.5, the result is 181.
				String oldSize = css.substring(base + attName.length() + 2, end);
				try
				{
					int newSizeInt = (int) (factor * Integer.parseInt(oldSize)) + 1;
					// The shared static offset makes the next search start after this value, so it
					// is not scaled again. Because of this, scaleFormSizes is not reentrant across
					// threads.
					searchOffset = end;
					return css.replaceFirst(attName + "=\"" + oldSize + "\"", attName + "=\"" + newSizeInt + "\"");
				}
				catch (NumberFormatException e)
				{
					return null;
				}
			}
		}
		return null;
	}
}
