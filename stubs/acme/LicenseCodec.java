/*
 * Plain stand-in for the vendor's licence codec (acme.LicenseCodec), which the first commit calls but does not hold.
 * It decodes no key and computes no licence digest: decrypt gives no properties and digest gives nothing, so
 * License.isValid() always fails at its digest check ("Invalid digest"). Every licence key is refused and the
 * program runs as the unregistered Community Edition, within its limits.
 */
package acme;

public class LicenseCodec
{
    /**
     * Gives no licence properties: the encrypted part of a key is never decoded.
     */
    public static byte[] decrypt(String pEncryptedProperties)
    {
        return new byte[0];
    }

    /**
     * Gives no digest, so it never equals the 40-char digest of a key.
     */
    public static byte[] digest(String pPropertiesText)
    {
        return new byte[0];
    }
}
