/*
 * Wraps a javax.crypto Cipher built from algorithm, mode and padding names, and initialises it
 * again before each encrypt or decrypt with the stored key. The stored IV is added only when the
 * mode name is CBC in any letter case. Decryption takes hex text, which hexToBytes checks with
 * isHex and turns into one byte per two digits. Exceptions during setup and processing are printed
 * to standard output instead of thrown; a failed doFinal gives an empty array.
 */
package acme;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>Description: A class that encrypts and decrypts strings or byte arrays;
 * decryption also accepts its input as a hexadecimal string.</p>
 *
 */
public class HexCipher
{

	/**
	 * Not final because it is assigned inside the try block.
	 */
	private Cipher cipher;
	private final SecretKey key;
	private final String mode;
	private final byte [] iv;

	public HexCipher (String algorithm, String cipherModel, String paddingModel, SecretKey key, byte [] IV)
	{
		this.key = key;
		this.mode = cipherModel;
		this.iv = IV;
		try
		{
			// Builds a transformation string of the form algorithm/mode/padding, for example
			// "AES/CBC/PKCS5Padding".
			cipher = Cipher.getInstance (algorithm + "/" + cipherModel + "/" + paddingModel);
		} catch (NoSuchAlgorithmException e)
		{
			System.out.println ("No such algorithm: " + algorithm);
		} catch (NoSuchPaddingException e)
		{
			System.out.println ("No such padding: " + paddingModel);
		}
	}

	private void initEncrypt ()
	{
		try
		{
			// compareToIgnoreCase means "cbc" matches too; other modes are initialised without the
			// IV.
			if (mode.compareToIgnoreCase ("CBC") == 0)
				cipher.init (Cipher.ENCRYPT_MODE, key, new IvParameterSpec (iv));
			else
				cipher.init (Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e)
		{
			System.out.println ("Invalid key");
		} catch (InvalidAlgorithmParameterException e)
		{
			System.out.println ("Invalid AlgorithmParameter");
		}
	}

	public byte [] encrypt (String text)
	{
		// String.getBytes uses the JVM's default charset, so the bytes encrypted depend on that
		// setting.
		return encrypt (text.getBytes ());
	}

	public byte [] encrypt (byte [] text)
	{
		// Re-initialised on every call, so the one Cipher can switch between encrypting and
		// decrypting.
		initEncrypt ();
		byte [] encrypted = new byte [0];
		try
		{
			encrypted = cipher.doFinal (text);
		} catch (BadPaddingException e)
		{
			System.out.println ("Bad padding");
		} catch (IllegalBlockSizeException e)
		{
			System.out.println ("Illegal block size");
		}
		return encrypted;
	}

	private void initDecrypt ()
	{
		try
		{
			if (mode.compareToIgnoreCase ("CBC") == 0)
				cipher.init (Cipher.DECRYPT_MODE, key, new IvParameterSpec (iv));
			else
				cipher.init (Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e)
		{
			System.out.println ("Invalid key");
		} catch (InvalidAlgorithmParameterException e)
		{
			System.out.println ("Invalid AlgorithmParameter");
		}
	}

	public byte [] decrypt (String hexString)
	{
		return decrypt (hexToBytes (hexString));
	}

	private byte [] decrypt (byte [] text)
	{
		initDecrypt ();
		byte [] decrypted = new byte [0];
		try
		{
			decrypted = cipher.doFinal (text);
		} catch (BadPaddingException e)
		{
			System.out.println ("Bad padding");
		} catch (IllegalBlockSizeException e)
		{
			System.out.println ("Illegal block size");
		}
		return decrypted;
	}

	public static int isHex (String text)
	{
		// Returns 0 for valid text and -1 otherwise; odd lengths are rejected because each byte
		// takes two digits.
		if (text.length () % 2 != 0)
			return -1;

		// Each character must be 0-9, a-f or A-F. "12aF" gives 0, "12g0" gives -1, and an empty
		// string gives 0.
		for (int i = 0; i < text.length (); i++)
			if (((text.charAt (i) < 'a') || (text.charAt (i) > 'f')) && (
			    (text.charAt (i) < 'A') || (text.charAt (i) > 'F')) && (
			    (text.charAt (i) < '0') || (text.charAt (i) > '9')))
				return -1;

		return 0;
	}

	public static byte [] hexToBytes (String hexString)
	{
		// Returns null for any text that isHex rejects.
		if (isHex (hexString) != 0)
			return null;
		byte [] bytes = new byte [hexString.length () / 2];
		for (int i = 0; i < hexString.length (); i = i + 2)
			try {
				// Each pair parses as a short and is cast to a byte, so "ff" becomes 255 and then
				// -1.
				bytes[i / 2] = (byte) Short.parseShort (hexString.substring (
				    i, i + 2), 16);
			} catch (NumberFormatException e)
			{
			}
		return bytes;
	}

}
