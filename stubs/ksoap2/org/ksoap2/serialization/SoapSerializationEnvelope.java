/*
 * Stands in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry here): writes
 * the request as a SOAP 1.1 envelope and reads the reply's body into SoapObjects with the JDK's
 * XML parser. An element with child elements becomes a SoapObject, one with text its text, and an
 * empty one an empty SoapObject named anyType.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services want the parameters in the method's namespace. */
	public boolean dotNet;
	public Object bodyOut;
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply's body element: for .NET, the method's result. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public byte[] createRequestData() {
		SoapObject out = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		xml.append("<n0:").append(out.getName()).append(" xmlns:n0=\"").append(out.getNamespace()).append("\">");
		for (int i = 0; i < out.getPropertyCount(); i++) {
			String tag = (dotNet ? "n0:" : "") + out.getPropertyName(i);
			xml.append('<').append(tag).append('>').append(escape(String.valueOf(out.getProperty(i))))
					.append("</").append(tag).append('>');
		}
		xml.append("</n0:").append(out.getName()).append("></v:Body></v:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply envelope into bodyIn; a SOAP fault becomes an IOException. */
	public void parseBody(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			body = (Element) root.getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("unreadable SOAP reply", e);
		}
		Element first = body == null ? null : firstElement(body);
		if (first == null) {
			throw new IOException("SOAP reply without a body");
		}
		if ("Fault".equals(first.getLocalName())) {
			throw new IOException("SOAP fault: " + first.getTextContent());
		}
		bodyIn = read(first);
	}

	private static Object read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		boolean children = false;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children = true;
				object.addProperty(node.getLocalName(), read((Element) node));
			}
		}
		String text = element.getTextContent();
		return children || text.isEmpty() ? object : text;
	}

	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
