/*
 * Builds small JSON result strings with the message escaped. A negative code gives a failure
 * object that carries the code, and any other code gives a success object.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;

public class JsonResponse {

	public static String success (String message) {
		return respond(1, message);
	}

	public static String respond (int errorCode, String message) {

		if (errorCode < 0) {
			return "{\"result\":\"failure\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\",\"error\":" + errorCode + "}";
		}

		return "{\"result\":\"success\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\"}";
	}

}
