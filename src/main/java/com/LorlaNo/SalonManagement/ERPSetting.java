/*
 * Holds the server base URL and a helper that left-pads short strings with zeros and
 * Base64-encodes them.
 */
package com.LorlaNo.SalonManagement;

import org.apache.commons.lang3.StringUtils;
import org.kobjects.base64.Base64;

public class ERPSetting {
	public static String OnlineURL = "http://erp-server.example/saloonerp";
	public static String EncryptString(String OrignalString)
	{
		// Strings of 0 to 6 characters are padded with "0" to length 6, so "42" becomes "000042";
		// longer strings are left unchanged. getBytes uses the platform default charset.
		if(OrignalString.length()<7)
		{
			OrignalString=StringUtils.leftPad(OrignalString, 6, "0");
		}
		return  Base64.encode(OrignalString.getBytes());
	}

}
