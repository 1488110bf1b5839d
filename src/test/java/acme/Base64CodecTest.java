/*
 * Round-trips the stored credential encodings. A PasswordEncoder or AccessRightsEncoder is written
 * with toString and parsed back, and must keep its user, value and checksum or digest. Changing
 * one character must break the checksum, and Base64Codec.decrypt must give an empty array for
 * anything that is not its own cipher text.
 */
package acme;

import static org.junit.Assert.*;

import org.junit.Test;

import com.zenrano.xcommon.utils.CConversionUtils;

public class Base64CodecTest
{
    @Test
    public void storedPasswordIsReadBackAndChecked()
    {
        String lStored = new PasswordEncoder("admin", "password").toString();
        PasswordEncoder lParsed = new PasswordEncoder(lStored);
        assertTrue(lParsed.matchesUser("admin"));
        assertTrue(lParsed.verifyChecksum());
        assertEquals("password", lParsed.getPassword());
    }

    @Test
    public void alteredPasswordFailsItsChecksum()
    {
        String lStored = new PasswordEncoder("admin", "password").toString();
        // change one hex digit of the payload
        char lFirst = lStored.charAt(0);
        // Choosing '5' when the first character is already '4' means the altered string always
        // differs from the stored one.
        String lAltered = (lFirst == '4' ? '5' : '4') + lStored.substring(1);
        assertFalse(new PasswordEncoder(lAltered).verifyChecksum());
    }

    @Test
    public void encryptedRightsDecryptAndDigestMatches()
    {
        String lStored = new AccessRightsEncoder("admin", "100,200:101,201").toString();
        AccessRightsEncoder lParsed = new AccessRightsEncoder(lStored);
        assertTrue(lParsed.matchesProfileName("admin"));
        assertTrue(lParsed.verifyDigest());
        assertEquals("100,200:101,201", lParsed.getRights());
    }

    @Test
    public void decryptRefusesWhatIsNotItsCipherText()
    {
        assertEquals(0, Base64Codec.decrypt("not hex").length);
        // Output that is only encoded, not encrypted, is refused like a non-hex string.
        assertEquals(0, Base64Codec.decrypt(CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode("plain"))).length);
        // Only encrypt's own output decrypts back to the plain text.
        assertEquals("plain", CConversionUtils.byteArrayToString(Base64Codec.decrypt(CConversionUtils.byteArrayToByteArrayString(Base64Codec.encrypt("plain")))));
    }
}
