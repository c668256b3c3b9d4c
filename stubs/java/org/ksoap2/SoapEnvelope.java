/*
 * A small replacement of the ksoap2 library's SoapEnvelope, written for this project: called members only.
 * It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2;

/**
 * Base of the SOAP envelope: the version constant the app passes and the namespaces of a SOAP 1.1 envelope.
 * Only SOAP 1.1 is supported.
 */
public class SoapEnvelope {

	/** SOAP 1.1, the only version the app uses. */
	public static final int VER11 = 110;

	/** SOAP 1.1 envelope namespace. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** SOAP 1.1 encoding namespace. */
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	/** XML Schema instance namespace (i:type, i:null, i:nil). */
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/** XML Schema namespace (d:string, d:int ...). */
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	protected final int version;

	public SoapEnvelope(int version) {
		if (version != VER11) {
			throw new IllegalArgumentException("Only SOAP 1.1 (VER11) is supported, not " + version);
		}
		this.version = version;
	}
}
