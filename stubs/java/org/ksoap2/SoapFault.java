/*
 * A small replacement of the ksoap2 library's SoapFault, written for this project: called members only.
 * It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP 1.1 Fault received as the answer of a call. HttpTransportSE.call throws it, so the app's catch
 * (Exception) turns the call into null.
 */
public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	/** Content of the faultcode element, e.g. "soap:Server". */
	public final String faultcode;
	/** Content of the faultstring element. */
	public final String faultstring;
	/** Text of the detail element, or null. */
	public final String detail;

	public SoapFault(String faultcode, String faultstring, String detail) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
		this.detail = detail;
	}
}
