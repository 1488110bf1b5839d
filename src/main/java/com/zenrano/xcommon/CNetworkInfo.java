package com.zenrano.xcommon;

import java.util.regex.Pattern;

public class CNetworkInfo {
	public static final short OS_UNKNOWN	= -1;
	public static final short OS_WIN32 		= 1;
	public static final short OS_LINUX 		= 2;
	public static final short OS_MAC 		= 3;
	public static final short OS_WIN64 		= 4;
	public static final String OS_UNKNOWN_STR	= "-";
	public static final String OS_WIN32_STR 	= "win32";
	public static final String OS_WIN64_STR 	= "win64";
	public static final String OS_LINUX_STR 	= "linux";
	public static final String OS_MAC_STR 		= "macOS";
	public static final String[] OS_ARRAY = { OS_WIN32_STR, OS_WIN64_STR, OS_LINUX_STR, OS_MAC_STR };

	private short osType;

	public CNetworkInfo() {
		// os.name is always set by the JVM, so aOSName is never null here.
		String aOSName = System.getProperty("os.name");
		// Checks are done in order, and "Windows" is tested before "Mac". Every Unix-like name
		// listed, including the BSDs and Solaris, is reported as OS_LINUX.
		if(aOSName.indexOf("Windows") >= 0) {
			// On MSW 64 bit, getenv("ProgramFiles(x86)") contains the path to "Program Files (x86)",
			// which is where 32-bit programs are stored.
			if(System.getenv("ProgramFiles(x86)") != null)
				osType = OS_WIN64;
			else
				osType = OS_WIN32;
		}
		else if((aOSName.indexOf("AIX") >= 0) ||
				(aOSName.indexOf("DigitalUnix") >= 0) ||
				(aOSName.indexOf("FreeBSD") >= 0) ||
				(aOSName.indexOf("HPUX") >= 0) ||
				(aOSName.indexOf("IRIX") >= 0) ||
				(aOSName.indexOf("Linux") >= 0) ||
				(aOSName.indexOf("NetBSD") >= 0) ||
				(aOSName.indexOf("OpenBSD") >= 0) ||
				(aOSName.indexOf("Debian") >= 0) ||
				(aOSName.indexOf("Ubuntu") >= 0) ||
				(aOSName.indexOf("SunOS") >= 0) ||
				(aOSName.indexOf("Solaris") >= 0) ||
				(aOSName.indexOf("SunOS") >= 0)) {
			osType = OS_LINUX;
		}
		else if(aOSName.indexOf("Mac") >= 0)
			osType = OS_MAC;
		else
			osType = OS_UNKNOWN;
	}

	public short getOsType() {
		return osType;
	}

	public static String osTypeToString(short iOsType) {
		String oOsType;
		switch(iOsType) {
			case OS_WIN32:
				oOsType = OS_WIN32_STR;
				break;
			case OS_WIN64:
				oOsType = OS_WIN64_STR;
				break;
			case OS_LINUX:
				oOsType = OS_LINUX_STR;
				break;
			case OS_MAC:
				oOsType = OS_MAC_STR;
				break;
			case OS_UNKNOWN:
			default:
				oOsType = OS_UNKNOWN_STR;
				break;
		}
		return oOsType;
	}

    /**
	 * Check the MAC address syntax (six pairs of upper case hexadecimal digits separated by '-' or ':').
	 * This method checks the syntax only, not whether it is an actual MAC address.
	 */
	public static boolean isMacAddress(String iPossibleMacAddress) {
		// Only upper case hex digits are accepted, and the separators may be mixed, e.g.
		// "00:1A-2B:3C:4D:5E" matches. A null argument throws NullPointerException.
		return Pattern.compile("^([0-9A-F][0-9A-F][\\-\\:]){5}[0-9A-F][0-9A-F]$").matcher(iPossibleMacAddress).matches();
	}

	public static boolean areMacAddresses(String iPossibleMacAddresses) {
		// iPossibleMacAddresses is a ";" separated list of MAC addresses.
		// Return true only if all elements are MAC addresses
		String[] aPossibleMacAddresses = iPossibleMacAddresses.split(";");
		for(int i = 0; i < aPossibleMacAddresses.length; i++) {
			if(isMacAddress(aPossibleMacAddresses[i]) == false)
				return false;
		}
		return true;
	}
}
