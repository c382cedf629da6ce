/*
 * Calls a .NET-style SOAP 1.1 web method with a string argument named objstr, plus an integer
 * named columns for JAVACALLTable. Each method builds a fresh request, envelope and transport in
 * the shared static fields. It posts to URL with the action SOAP_ACTION plus the method name. It
 * returns property 0 of property 1 of the response. Any exception is printed and null is returned,
 * so every caller treats null as failure.
 */
package com.LorlaNo.SalonManagement;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginAuthentication {

	private static String NAMESPACE = "http://service.example/";
	// The service's address; the system property salon.service.url points it elsewhere.
	private static String URL = System.getProperty("salon.service.url",
			"http://service.example/app/AndroidWebService.asmx");
	/**
	 * The action is this text followed by the method name, for example this prefix plus
	 * "JAVAcall".
	 */
	private static String SOAP_ACTION = "http://service.example/";

	// The three calls share these fields and run on the screens' tasks and mail threads at once,
	// so they are synchronized: one call at a time.
	private static SoapObject request = null, response1 = null, table = null;
	private static SoapSerializationEnvelope envelope = null;
	private static HttpTransportSE androidHttpTransport = null;

	public static synchronized SoapObject JAVACALL(String objstr, String webMethName) {
		request = null;
		response1 = null;
		request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("objstr");
		pi.setValue(objstr);
		pi.setType(String.class);
		request.addProperty(pi);

		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// With ksoap2's dotNet flag set, the request is serialised in the form .NET services
		// expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		androidHttpTransport = new HttpTransportSE(URL);
		// table is reset before the call, so a failed call returns null rather than the table from
		// an earlier call.
		table = null;
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			response1 = (SoapObject) envelope.getResponse();
			// The result is unwrapped in two levels: the response's property 1, then its property
			// 0. A response missing either level throws and is caught, which gives null.
			response1 = (SoapObject) response1.getProperty(1);
			table = (SoapObject) response1.getProperty(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

	/**
	 * Same steps as JAVACALL, with an extra integer property named columns added after objstr.
	 */
	public static synchronized SoapObject JAVACALLTable(String objstr, int columns,
			String webMethName) {
		request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("objstr");
		pi.setValue(objstr);
		pi.setType(String.class);
		request.addProperty(pi);
		PropertyInfo p1 = new PropertyInfo();
		p1.setName("columns");
		p1.setValue(columns);
		p1.setType(Integer.class);
		request.addProperty(p1);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		androidHttpTransport = new HttpTransportSE(URL);
		table = null;
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			response1 = (SoapObject) envelope.getResponse();
			response1 = (SoapObject) response1.getProperty(1);
			table = (SoapObject) response1.getProperty(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

	/**
	 * Same request, transport and unwrapping steps as JAVACALL, exposed under a separate name.
	 */
	public static synchronized SoapObject JAVACALLEmail(String objstr, String webMethName) {
		request = null;
		response1 = null;
		request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("objstr");
		pi.setValue(objstr);
		pi.setType(String.class);
		request.addProperty(pi);

		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		androidHttpTransport = new HttpTransportSE(URL);
		table = null;
		try {
			androidHttpTransport.call(SOAP_ACTION + webMethName, envelope);
			response1 = (SoapObject) envelope.getResponse();
			response1 = (SoapObject) response1.getProperty(1);
			table = (SoapObject) response1.getProperty(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

}
