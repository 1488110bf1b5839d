package acme;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds one Cipher together with a key pair; all fields are public and can be reassigned.
 */
public class RsaCipher
{

    public Cipher cipher;
    public PublicKey publicKey;
    public PrivateKey privateKey;

    public RsaCipher(String algorithm,
                     String mode,
                     String padding,
                     PublicKey publicKey,
                     PrivateKey privateKey)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        try
        {
            // The transformation has the form algorithm/mode/padding, for example
            // RSA/ECB/PKCS1Padding. If it is unavailable, a message is printed and cipher stays
            // null.
            cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            System.out.println("No such algorithm: " + algorithm);
        }
        catch (NoSuchPaddingException nspe)
        {
            System.out.println("No such padding: " + padding);
        }
    }

    /**
     * Converts a PKCS#8 encoded private key represented as a
     * binary array into a PrivateKey object.
     *
     * @param binKey
     * @return A private key reconstructed from the given binKey array
     */
    public static PrivateKey decodePrivateKey(byte[] binKey)
    {
        // binKey must hold a DER-encoded PKCS#8 private key; an invalid spec prints a message and
        // null is returned.
        PKCS8EncodedKeySpec pksEnc = new PKCS8EncodedKeySpec(binKey);
        KeyFactory factory = null;
        PrivateKey meKey = null;
        try
        {
            factory = KeyFactory.getInstance("RSA");
        }
        catch (NoSuchAlgorithmException nsa)
        {
            System.out.println("NoSuchAlgorithmException");
        }
        try
        {
            meKey = factory.generatePrivate(pksEnc);
        }
        catch (InvalidKeySpecException ikse)
        {
            System.out.println("InvalidKeySpecException");
        }
        return meKey;
    }

    /**
     * Converts a x509 encoded public key represented as a
     * binary array into a PublicKey object.
     *
     * @param binKey
     * @return A publickey reconstructed from the given binKey array
     */
    public static PublicKey decodePublicKey(byte[] binKey)
    {
        // binKey must hold a DER-encoded X.509 SubjectPublicKeyInfo; an invalid spec prints a
        // message and null is returned.
        X509EncodedKeySpec pksEnc = new X509EncodedKeySpec(binKey);
        KeyFactory factory = null;
        PublicKey yuKey = null;
        try
        {
            factory = KeyFactory.getInstance("RSA");
        }
        catch (NoSuchAlgorithmException nsa)
        {
            System.out.println("NoSuchAlgorithmException");
        }
        try
        {
            yuKey = factory.generatePublic(pksEnc);
        }
        catch (InvalidKeySpecException ikse)
        {
            System.out.println("InvalidKeySpecException");
        }
        return yuKey;
    }
}
