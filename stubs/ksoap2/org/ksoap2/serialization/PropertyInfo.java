/*
 * Stands in for ksoap2's PropertyInfo (ksoap2 is served by no registry here): a named parameter
 * of a SOAP request.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;
	public Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
