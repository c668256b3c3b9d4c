/*
 * A small replacement of the ksoap2 library's MarshalBase64, written for this project: called members only.
 * It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2.serialization;

import org.kobjects.base64.Base64;

/**
 * Once registered on an envelope, byte[] parameters are sent as xsd:base64Binary text and base64Binary
 * elements of the answer are read back as byte[].
 */
public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = this;
	}

	String writeText(byte[] value) {
		return Base64.encode(value);
	}

	byte[] readText(String text) {
		return Base64.decode(text);
	}
}
