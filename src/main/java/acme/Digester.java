/*
 * Wraps a java.security MessageDigest chosen by algorithm name and returns raw hash bytes; strings
 * are first encoded with the platform default charset.
 */
package acme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digester {

	public  MessageDigest digest;

	/**
	 * Constructor
	 */
	public Digester(String type) {
		try {
			digest = MessageDigest.getInstance(type);
		} catch (NoSuchAlgorithmException e) {
			System.out.println("No such algorithm: " + type);
		}
	}

	public  byte[] digestString(String string) {
		return digestBytes(string.getBytes());
	}

	public  byte[] digestBytes(byte[] bytes) {
		return digest.digest(bytes);
	}
   
}
