/*
 * A small replacement of the ksoap2 library's SoapPrimitive, written for this project: called members only.
 * It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2.serialization;

/**
 * A text element of a SOAP answer; toString() gives its text.
 */
public class SoapPrimitive {

	final String namespace;
	final String name;
	final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
