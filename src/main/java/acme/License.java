package acme;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.ByteArrayInputStream;

/**
 * License information.
 * 
 * <p>
 * 	Layout of a license string: an 8-char magic word, the encrypted
 * 	properties, a 40-char digest and a 2-char licensing version.
 */
public class License
implements TreeQueryService
{


	// === private access ======================================================

	private final String magicWord;
	private final LicenseInfo properties;
	private final String propertiesText;
	private final String encryptedProperties;
	private final String digest;
	private final String licensingVersion;



	// === public: setup =======================================================

	/**
	 * Parse the license details from the raw license string.
	 */
	public License(String encoded) {
		/* -------------------------------------- */
		/* C.1 extract magic word                 */
		/* -------------------------------------- */
		magicWord = encoded.substring(0, 8);

		/* -------------------------------------- */
		/* C.2 decrypt and parse encrypted        */
		/*     properties string                  */
		/* -------------------------------------- */
		encryptedProperties = encoded.substring(8,
			encoded.length() - 40 - 2
		);
		// The encrypted part runs from index 8 up to length minus 42. For a 100-char string that
		// is chars 8 to 57 (50 chars), then the digest at 58 to 97 and the version at 98 to 99.
		byte[] decrypted = LicenseCodec.decrypt(
			encryptedProperties
		);
		ByteArrayInputStream stream
			= new ByteArrayInputStream(decrypted);
		properties = new LicenseInfo(stream);
		// This text is captured once at parse time. toString() prints it, while isValid()
		// recomputes the digest from a fresh properties.toString().
		propertiesText = properties.toString();

		/* -------------------------------------- */
		/* C.3 extract digest, i.e. the 40 chars  */
		/*     before the licensing version       */
		/* -------------------------------------- */
		int subIndex =
			encoded.length() - 40 - 2;
		// The start of the digest is the same index where the encrypted part ends, so the three
		// pieces cover the whole string with no gap.
		digest = encoded.substring(
			subIndex,
			subIndex + 40
		);
		licensingVersion = encoded.substring(
			subIndex + 40,
			encoded.length()
		);
	}



	// === public: services ====================================================

	/**
	 * Check whether this is a valid license.
	 */
	public boolean isValid() {
		/* -------------------------------------- */
		/* C.0 recompute digest                   */
		/* -------------------------------------- */
		byte[] recomputedDigestBytes =
			LicenseCodec.digest(
				properties.toString()
			);

		/* -------------------------------------- */
		/* C.1 check digest (if not matching, data*/
		/*     is corrupted)                      */
		/* -------------------------------------- */
		String recomputedDigest =
			CConversionUtils.byteArrayToByteArrayString(
				recomputedDigestBytes
			);
		// The digest is checked first and compared ignoring case. Corrupted properties are
		// rejected before any field is trusted.
		if (!recomputedDigest
				.equalsIgnoreCase(this.digest)) {
			CTraceUtils.trace(
				(short)1,
				AppSettings.traceLevel,
				true,
				"[properties    ]  ",
				"Invalid digest"
			);
			return false;
		}

		/* -------------------------------------- */
		/* C.2 check magic word                   */
		/* -------------------------------------- */
		if (!magicWord
				.equalsIgnoreCase(
					"ECA1CA1E"
				)
				&& !magicWord
				.equalsIgnoreCase(
					"E6A5A1D0"
				)
			) {
			CTraceUtils.trace(
				(short)1,
				AppSettings.traceLevel,
				true,
				"[properties    ]  ",
				"Invalid magic word: " + magicWord
			);
			return false;
		}

		/* -------------------------------------- */
		/* C.3 check license version for maximum  */
		/*     supported version                  */
		/* -------------------------------------- */
		try {
			// The version must parse as an integer no greater than 1. Both "01" and "00" pass, and
			// text that is not a number is rejected in the catch.
			int parsedVersion = Integer.parseInt(licensingVersion);
			if (parsedVersion > Integer.parseInt(
					"01")
					) {
				CTraceUtils.trace(
					(short)1,
					AppSettings.traceLevel,
					true,
					"[properties    ]  ",
					"Invalid license version: " + parsedVersion
				);
				return false;
			}
		} catch (NumberFormatException e) {
			CTraceUtils.trace(
				(short)1,
				AppSettings.traceLevel,
				true,
				"[properties    ]  ",
				"Invalid license version format: " + licensingVersion
			);
			return false;
		}

		/* -------------------------------------- */
		/* C.4 check magic word vs. license type  */
		/* -------------------------------------- */
		if ((magicWord
					.equalsIgnoreCase(
						"ECA1CA1E"
					)
					&& !properties.getLicenseType().equalsIgnoreCase
					("TRIAL"))
				|| (magicWord
					.equalsIgnoreCase(
						"E6A5A1D0"
					)
					&& !properties.getLicenseType().equalsIgnoreCase
					("REGISTERED")
			)) {
			// Each of the two accepted magic words must be paired with its own license type. A
			// word with the wrong type fails here, even with a matching digest.
			CTraceUtils.trace(
				(short)1,
				AppSettings.traceLevel,
				true,
				"[properties    ]  ",
				"License types not matching: " +
				magicWord + "/" + properties.getLicenseType()
			);
			return false;
		}

		/* -------------------------------------- */
		/* C.5 check license properties           */
		/* -------------------------------------- */
		if (!properties.isLicenseValid()) {
			// Whether the properties themselves are valid is checked last, only after format,
			// digest and type all agree.
			CTraceUtils.trace(
				(short)1,
				AppSettings.traceLevel,
				true,
				"[properties    ]  ",
				"Invalid license properties"
			);
			return false;
		}

		/* -------------------------------------- */
		/* I.) done                               */
		/* -------------------------------------- */
		return true;
	}



	/**
	 * Return the associated property object with all the information
	 * of the license.
	 */
	public LicenseInfo getProperties() {
		return properties;
	}



	// === public: object queries ==============================================

	/**
	 * Display for debugging.
	 **/
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("+------------------------+\n");
		sb.append("| License                |\n");
		sb.append("+------------------------+\n");
		sb.append(" - magicWord           = " + magicWord
			+ " (" + magicWord.length() + ")\n");
		sb.append(" - properties          = " + propertiesText);
		sb.append(" - encryptedProperties = " + encryptedProperties
			+ " (" + encryptedProperties.length() + ")\n");
		sb.append(" - digest              = " + digest
			+ " (" + digest.length() + ")\n");
		sb.append(" - licensingVersion    = " + licensingVersion
			+ " (" + licensingVersion.length() + ")\n");
		return sb.toString();
	}



} // License
