/*
 * Holds a user and password in a string made of a Base64 payload, a checksum and a version. The
 * one-argument constructor slices such a string, taking the last 2 characters as version and the
 * 40 before them as checksum, and decodes the rest. The two-argument constructor builds the parts
 * from a user and password, and toString joins them back in the same order.
 */
package acme;

public class PasswordEncoder
{
	private String payload;
	private String checksum;
	private String version;
	private String decoded;
	int userLength;
	private String user;
	private String password;

	public PasswordEncoder(String s)
	{
		try
		{
			payload = s.substring(0,s.length() - 40 - 2);
			checksum = s.substring(s.length() - 40 - 2,s.length() - 2);
			version = s.substring(s.length() - 2,s.length());

			decoded = bytesToString(Base64Codec.decode(payload));
			// The first two decoded characters give the user length in hex, e.g. "05adminpw"
			// yields user "admin" and password "pw". If any step throws, the message is printed
			// and fields assigned after that step stay null.
			userLength = Integer.parseInt(decoded.substring(0,2),16);
			user = decoded.substring(2,2 + userLength);
			password = decoded.substring(2 + userLength,decoded.length());
		}
		catch(Exception e)
		{
			System.err.println("Error parsing the encoded password !");
		}
	}

	public PasswordEncoder(String _user, String _password)
	{
		System.out.println("constructing password parser for encrypting...");
		userLength = _user.length();
		user = _user;
		password = _password;
		// The length becomes one byte printed as two hex digits, so lengths above 255 wrap: 300 is
		// written as "2C".
		decoded = toHex(intToByte(userLength)) + _user + _password;
		payload = toHex(Base64Codec.encode(decoded));
		checksum = toHex(Base64Codec.digest(payload));
		version = "01";
	}

	public PasswordEncoder()
	{
		this("admin","password");
	}

	public boolean matchesUser(String _user)
	{
		if(user.equalsIgnoreCase(_user))
		{
			return true;
		}
		return false;
	}

	public boolean verifyChecksum()
	{
		if(toHex(Base64Codec.digest(payload)).equalsIgnoreCase(checksum))
		{
			return true;
		}
		return false;
	}

	/**
	 * Version is parsed as decimal, so "00" and "01" pass, "02" fails, and a null or non-numeric
	 * version fails via NumberFormatException.
	 */
	public boolean isSupportedVersion()
	{
		try
		{
			if(Integer.parseInt(version) <= Integer.parseInt("01"))
			{
				return true;
			}
			return false;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}

	public String getPassword()
	{
		return password;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(payload);
		sb.append(checksum);
		sb.append(version);
		return sb.toString();
	}

	public static String toHex(byte[] b)
	{
		if(b == null)
		{
			return "";
		}
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < b.length; i++)
		{
			// The mask after the shift drops sign extension: byte -1 yields "FF", and 0x3C yields
			// "3C".
			s.append(toHexChar((char) (b[i] >> 4 & 0xf)));
			s.append(toHexChar((char) (b[i] & 0xf)));
		}
		return s.toString();
	}

	private static char toHexChar(char b)
	{
		char c;
		if(b <= '\t')
		{
			c = (char) (b + 48);
		}
		else
		{
			c = (char) (b - 10 + 65);
		}
		return c;
	}

	public static String bytesToString(byte[] b)
	{
		if(b == null)
		{
			return "";
		}
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < b.length; i++)
		{
			s.append((char) b[i]);
		}
		return s.toString();
	}

	public static byte[] intToByte(int i)
	{
		byte[] b = new byte[1];
		b[0] = (byte) Short.parseShort("" + (i & 0xff));
		return b;
	}
}
