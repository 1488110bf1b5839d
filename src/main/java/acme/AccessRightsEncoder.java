/*
 * Packs a profile name and a rights list into a token, and unpacks such a token again. The
 * two-argument constructor builds the clear text (length prefix, name, rights), encrypts it with
 * Base64Codec, digests the encrypted text and fixes the version at "01". toString joins the
 * encrypted text, the digest and the version in that order. The one-argument constructor splits
 * that same layout from its end, decrypts the front part and parses the name and rights back out.
 * verifyDigest, isVersionSupported and matchesProfileName test a parsed token, and getRights
 * returns its rights text.
 */
package acme;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class AccessRightsEncoder
	implements LogConstants
	{
	/**
	 * Encrypted text as produced by Base64Codec.encrypt; in a token it is everything before the
	 * digest and version, and the digest is computed over exactly this string.
	 */
	private String	encryptedBlog;
	private String	digest;				// 40 characters
	private String	rightingVersion;	// Two digits,NOT encrypted
	private String	clearBlog;			// <profile name length><profile name><rights>
	/**
	 * Read from the hex prefix when decoding; taken from profileName.length() when encoding.
	 */
	int				profileNameLength;	// parsed from two hex digits
	private String	profileName;
	private String	rights;				// Right code separated by ,

	//#################################################################
	//#################################################################
	// build a verifier on the provided access rights string
	//#################################################################
	//#################################################################

	public AccessRightsEncoder(
		String rights
		)
		{
		CTraceUtils.trace((short) 3
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "constructing rights parser for decrypting...");
		// Every step below runs inside one try, so a null input, a too-short input, an exception
		// from decryption or a bad hex prefix is traced and swallowed. The fields from the failing
		// step on keep their defaults: null, or 0 for profileNameLength.
		try
			{
			// The token is split from its end: the last 2 characters are the version and the 40
			// before them are the digest. For a 100-character token the encrypted part is
			// characters 0..57, the digest 58..97 and the version 98..99; a token shorter than 42
			// characters throws here.
			this.encryptedBlog = rights.substring(0,rights.length()-40-2);
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- encryptedBlog      = "+this.encryptedBlog+" ("+this.encryptedBlog.length()+")");
			this.digest = rights.substring(rights.length()-40-2,rights.length()-2);
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- digest             = "+this.digest+" ("+this.digest.length()+")");
			this.rightingVersion = rights.substring(rights.length()-2,rights.length());
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- rightingVersion    = "+this.rightingVersion);
			// The decrypted bytes become the clear text that the encoding constructor built:
			// length prefix, name, rights.
			this.clearBlog = CConversionUtils.byteArrayToString(Base64Codec.decrypt(this.encryptedBlog));
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- clearBlog          = "+this.clearBlog+" ("+this.clearBlog.length()+")");
			// The first two characters are read as hexadecimal, so "05" gives 5 and "1A" gives 26;
			// non-hex digits or a clear text under two characters throw.
			this.profileNameLength = Integer.parseInt(clearBlog.substring(0,2),16);
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- profileNameLength  = "+this.profileNameLength);
			// With clear text "05admin100,200" the name is characters 2..6, "admin", and the
			// rights start at index 7, "100,200"; nothing separates the name from the rights
			// except this length.
			this.profileName = this.clearBlog.substring(2,2+this.profileNameLength);
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- profileName        = "+this.profileName+" ("+this.profileName.length()+")");
			this.rights = this.clearBlog.substring(2+this.profileNameLength,this.clearBlog.length());
			CTraceUtils.trace((short) 4
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "- rights             = "+this.rights+" ("+this.rights.length()+")");
			}
		catch(Exception e)
			{
			// The failure is only traced, so the constructor still returns normally and the caller
			// gets a partly filled object.
			CTraceUtils.trace((short) 1
				, AppContext.traceLevel, true
				, "[encoded rights]  "
				, "Error parsing the encoded right !");
			}
		}

	//#################################################################
	//#################################################################
	// build an encoder for the provided profile using the provided
	// rights
	//#################################################################
	//#################################################################

	public AccessRightsEncoder(
		String	profileName,
		String	rights
		)
		{
		CTraceUtils.trace((short) 3
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "constructing rights parser for encrypting...");
		// build fields at upper level
		this.profileNameLength	= profileName.length();
		// The length is taken from the name as given; the decoding constructor reads the prefix
		// built from it as two hex digits, so a token only parses back when that prefix has that
		// form.
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- profileNameLength  = "+this.profileNameLength);
		this.profileName		= profileName;
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- profileName        = "+this.profileName+" ("+this.profileName.length()+")");
		this.rights				= rights;
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- rights             = "+this.rights+" ("+this.rights.length()+")");
		// boil everything up...
		this.clearBlog			= CConversionUtils.byteArrayToByteArrayString(CConversionUtils.encodeNumber(this.profileNameLength)) +
									this.profileName +
									this.rights;
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- clearBlog          = "+this.clearBlog+" ("+this.clearBlog.length()+")");
		// The clear text built above is encrypted, and the resulting bytes are turned into the
		// string that forms the front part of toString.
		this.encryptedBlog		= CConversionUtils.byteArrayToByteArrayString(Base64Codec.encrypt(this.clearBlog));
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- encryptedBlog      = "+this.encryptedBlog+" ("+this.encryptedBlog.length()+")");
		// The digest covers the encrypted string, not the clear text; verifyDigest recomputes it
		// the same way.
		this.digest				= CConversionUtils.byteArrayToByteArrayString(Base64Codec.digest(this.encryptedBlog));
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- digest             = "+this.digest+" ("+this.digest.length()+")");
		// "01" is also the highest version that isVersionSupported accepts.
		this.rightingVersion	= "01";
		CTraceUtils.trace((short) 4
			, AppContext.traceLevel, true
			, "[encoded rights]  "
			, "- rightingVersion    = "+this.rightingVersion);
		}

	/**
	 * Encoder for the profile "admin" with a fixed rights text, stored exactly as given, including
	 * the ':' between its two comma-separated groups.
	 */
	public AccessRightsEncoder()
		{
		this(	"admin",
			"100,200,300,400,500,600,700,800,900,1010,1000,1100,1200,1300,1400:125,101,130,103,124,104,110,111,112,132,120,121,133,140,141,142,122,123,1600,1601,201,230,202,231,204,205,206,207,208,209,210,232,211,220,233,221,222,223,240,301,330,302,331,303,309,312,313,304,305,306,307,308,310,311,332,320,333,346,339,345,340,341,342,343,344,867,864,865,866,350,401,450,402,451,403,414,415,416,417,418,419,404,405,406,407,412,413,408,409,452,410,411,430,429,431,432,433,434,435,440,453,460,501,550,502,551,503,507,514,515,517,518,519,504,505,506,508,512,513,509,510,552,511,530,529,531,532,533,534,535,540,553,560,680,681,682,683,102,131,580,581,582,583,584,601,650,609,670,671,672,857,854,855,856,602,651,612,627,628,629,604,605,606,690,691,603,607,608,661,659,662,663,664,666,610,611,613,614,615,616,617,618,652,619,620,621,622,660,624,623,625,656,626,630,653,634,637,638,639,631,632,633,635,636,640,654,641,655,645,646,647,648,649,880,888,881,882,883,889,884,885,886,887,701,770,870,878,871,872,873,879,874,875,876,877,699,702,771,707,708,709,718,703,704,705,706,710,711,772,717,894,712,713,714,715,716,898,890,891,892,893,720,773,721,736,748,749,1500,722,731,732,895,896,897,723,724,1511,1510,1512,1513,1514,1515,725,745,726,727,735,728,733,734,729,744,730,737,738,739,774,740,741,742,743,747,746,785,786,787,780,781,788,789,790,791,792,793,782,783,784,750,775,751,752,753,754,755,756,757,758,759,761,776,762,763,764,765,766,767,768,769,801,860,802,803,804,805,806,816,807,808,809,810,820,821,811,812,861,813,814,815,830,831,832,842,843,833,834,835,836,837,838,839,844,845,846,847,840,841,850,862,665,901,902,903,904,905,906,1011,1012,1001,1020,1002,1021,1004,1101,1170,1102,1171,1104,1105,1106,1107,1108,1109,1110,1115,1116,1172,1129,1173,1130,1135,1136,1174,1149,1175,1150,1151,1152,1153,1154,1155,1156,1157,1158,1159,1160,1165,1166,1176,1301,1304,1302,1305,1303,1306,1401,1404,1402,1405,1403,1420,1421,1440,1460,1470,1471,1415,1201,1210,1202,1211,1212,1213,1214,1215,1204"
			);
		}

	//#################################################################
	//#################################################################
	// is the encoded profile name the provided one
	//#################################################################
	//#################################################################

	public boolean matchesProfileName(
		String profileName
		)
		{
		// Case is ignored, so "ADMIN" matches a decoded "admin".
		if(this.profileName.equalsIgnoreCase(profileName))
			return true;
		return false;
		}

	//#################################################################
	//#################################################################
	// check the digest of the encoded right list
	//#################################################################
	//#################################################################

	public boolean verifyDigest()
		{
		// Recomputes the digest from the stored encrypted text the same way the encoding
		// constructor does, and compares it with the digest taken from the token, ignoring case.
		// The token passes only when its digest part matches its encrypted part.
		String computedDigest = CConversionUtils.byteArrayToByteArrayString(Base64Codec.digest(this.encryptedBlog));
		if(computedDigest.equalsIgnoreCase(this.digest))
			return true;
		return false;
		}

	//#################################################################
	//#################################################################
	// is the righting version supported
	//#################################################################
	//#################################################################

	public boolean isVersionSupported()
		{
		try
			{
			// The version is parsed as a decimal number and accepted when it is at most 1. "01"
			// passes and "02" fails; a non-numeric or null version throws NumberFormatException
			// and is rejected.
			if(Integer.parseInt(this.rightingVersion)<=Integer.parseInt("01"))
				return true;
			else return false;
			}
		catch(NumberFormatException nfe)
			{
			return false;
			}
		}

	//#################################################################
	//#################################################################
	// get the rights
	//#################################################################
	//#################################################################

	public String getRights()
		{
		// The rights text that follows the name; null if decoding failed before that step.
		return this.rights;
		}

	//#################################################################
	//#################################################################
	// get a string representation (default)
	//#################################################################
	//#################################################################

	@Override
	public String toString()
		{
		// Builds the layout that the one-argument constructor splits, which takes the last 42
		// characters as digest plus version.
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.encryptedBlog);
		buffer.append(this.digest);
		buffer.append(this.rightingVersion);
		return buffer.toString();
		}
	}
