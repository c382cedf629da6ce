/*
 * Stands in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is served by no registry here): the SOAP
 * version constant and envelope namespace, with only what LoginAuthentication uses.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
