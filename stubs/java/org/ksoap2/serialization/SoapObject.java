/*
 * A small replacement of the ksoap2 library's SoapObject, written for this project: called members only
 * (plus reading a parsed answer). It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP structure: the method call the app sends (namespace + method name, one property per parameter) or a
 * structured element of an answer (named after its xsi type, "anyType" when it has none).
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a parameter; the value may be a String, a number, a Boolean, a byte[] (base64), a SoapObject or null. */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** name{prop=value; ...}, so an empty element of an answer reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyValues.size(); i++) {
			sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
