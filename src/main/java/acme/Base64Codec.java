package acme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * <p>Description: encoding used for the stored forms of passwords, profile rights, signatures
 * and tokens.</p>
 *
 * The callers keep every encoded value as a byte-array string (two hex digits a byte, see
 * CConversionUtils.byteArrayToByteArrayString), so the methods taking an encoded value take
 * that hex form:
 * - encode / toBytes: text to its Base64 bytes; decode: the hex form of those bytes back to the text bytes,
 * - encrypt / c: text to its AES-encrypted bytes; decrypt: the hex form of those bytes back to the text bytes,
 * - digest: the SHA-1 digest (20 bytes, 40 hex digits) of a text.
 *
 * Not for licence keys: acme.License reads them with LicenseCodec.
 */
public class Base64Codec
{
	/**
	 * Project key of the reversible cipher (AES, 128 bits). Changing it makes every stored
	 * encrypted value (profile rights, signatures) unreadable.
	 */
	private static final String CIPHER_KEY = "zenrano.xstudio1";

	private static final String DIGEST_ALGORITHM = "SHA-1";

	private static HexCipher cipher = null;

	private static synchronized HexCipher getCipher()
	{
		if (cipher == null) {
			// Built once and shared. The key bytes come from the platform charset and must be 16
			// bytes long for AES-128.
			cipher = new HexCipher("AES", "ECB", "PKCS5Padding", new SecretKeySpec(CIPHER_KEY.getBytes(), "AES"), null);
		}
		return cipher;
	}

	/**
	 * Base64 form of a text, as bytes.
	 */
	public static byte[] encode(String pText)
	{
		if (pText == null) {
			return new byte[0];
		}
		return Base64.getEncoder().encode(pText.getBytes());
	}

	/**
	 * Same as encode: the bytes stored for a text token.
	 */
	public static byte[] toBytes(String pText)
	{
		return encode(pText);
	}

	/**
	 * Reverse of byteArrayToByteArrayString(encode(text)): gives the bytes of the text back.
	 * A value that is not hex is taken as plain Base64 text. Returns an empty array when the
	 * value can't be decoded.
	 */
	public static byte[] decode(String pEncoded)
	{
		if (pEncoded == null) {
			return new byte[0];
		}
		// hexToBytes gives null for a value that is not hex, which is then read as Base64 text.
		byte[] lBase64 = HexCipher.hexToBytes(pEncoded);
		if (lBase64 == null) {
			lBase64 = pEncoded.getBytes();
		}
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet
			// instead of failing on them.
			return Base64.getMimeDecoder().decode(lBase64);
		} catch (IllegalArgumentException e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[base64 codec  ]  ", "couldn't decode value: " + e.getMessage());
			return new byte[0];
		}
	}

	/**
	 * Encrypts a text with the project key.
	 */
	public static byte[] encrypt(String pText)
	{
		// A null text is encrypted as the empty text, so the result comes from the cipher rather
		// than being an empty array as in encode.
		return getCipher().encrypt(pText == null ? "" : pText);
	}

	/**
	 * Same as encrypt (the system report shown in the licence panel).
	 */
	public static byte[] c(String pText)
	{
		return encrypt(pText);
	}

	/**
	 * Reverse of byteArrayToByteArrayString(encrypt(text)). Returns an empty array when the
	 * value isn't hex or doesn't decrypt with the project key.
	 */
	public static byte[] decrypt(String pEncrypted)
	{
		// Anything but 0 from isHex rejects the value before the cipher sees it.
		if (pEncrypted == null || HexCipher.isHex(pEncrypted) != 0) {
			return new byte[0];
		}
		return getCipher().decrypt(pEncrypted);
	}

	/**
	 * SHA-1 digest of a text.
	 */
	public static byte[] digest(String pText)
	{
		try {
			MessageDigest lDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
			// Text bytes come from the platform charset, so a stored digest of non-ASCII text
			// matches only under the same charset.
			return lDigest.digest((pText == null ? "" : pText).getBytes());
		} catch (NoSuchAlgorithmException e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[base64 codec  ]  ", "no " + DIGEST_ALGORITHM + " digest: " + e.getMessage());
			return new byte[0];
		}
	}
}
