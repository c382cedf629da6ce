/*
 * Reads device network and build details for server requests: the first non-loopback address, the
 * host name, the Android release, the model, and a display name built from maker and model. All
 * methods are static, and the two network methods return null when no non-loopback address exists
 * or any exception occurs.
 */
package com.LorlaNo.SalonManagement;

import android.annotation.SuppressLint;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {
	
/**
 * Interfaces and addresses are walked in the order the system lists them, so the result is
 * whichever non-loopback address comes first, IPv4 or IPv6.
 */
public static String getLocalIPAddress() throws SocketException {		
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	return inetAddress.getHostAddress();	 
	                }
	            }
	        }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    return null;
}
public static String getLocalHostName() throws SocketException {
    try {
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                	// The address only acts as a gate: once any non-loopback address exists, the
                	// name comes from InetAddress.getLocalHost, not from that address.
                	return InetAddress.getLocalHost().getHostName();
                }
            }
        }
    } catch (Exception ex) {
    	ex.printStackTrace();
    }
    return null;
}
public static String GetMobileVersion()
{
	return Build.VERSION.RELEASE;
}
public static String GetMobileModal()
{ 
	return Build.MODEL;
}
public static String GetMobileDeviceName() {
  String Manufacture = Build.MANUFACTURER; 
  String mymodel = Build.MODEL; 
  // For example, maker "acme" with model "acme X" gives "Acme X", while model "Z9" gives "Acme -
  // Z9".
  if (mymodel.startsWith(Manufacture)) {
    return Capitalize(mymodel);
  } else {
    return Capitalize(Manufacture) + " - " + mymodel;
  }
}

@SuppressLint("DefaultLocale")
private static String Capitalize(String mymodel) {
  // Only the first character changes, so "alpha" becomes "Alpha", and an input already starting
  // uppercase is returned as is.
  if (mymodel == null || mymodel.length() == 0) return "";
  char first = mymodel.charAt(0);
  if (Character.isUpperCase(first)) {
    return mymodel;
  } else {
    return Character.toUpperCase(first) + mymodel.substring(1);
  }
}

}
