/*
 * A small replacement of the ksoap2 library's HttpTransportSE, written for this project: called members only.
 * It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts a SOAP 1.1 envelope to a URL over HttpURLConnection and reads the answer into the envelope.
 */
public class HttpTransportSE {

	/** When true, requestDump and responseDump keep the XML of the last call. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	private final String url;
	private final int timeout;

	/** timeout in ms, used for both connecting and reading. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends the envelope's request with the given SOAPAction header and reads the answer into it. A SOAP Fault
	 * (also under HTTP 500) throws SoapFault; any other HTTP status than 200, or an answer that is not a SOAP
	 * envelope, throws IOException.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.writeRequest().getBytes("UTF-8");
		requestDump = debug ? new String(request, "UTF-8") : null;
		responseDump = null;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream os = connection.getOutputStream();
			try {
				os.write(request);
			} finally {
				os.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " without a body from " + url);
			}
			byte[] answer;
			try {
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				answer = readAll(in);
			} finally {
				in.close();
			}
			if (debug) {
				responseDump = new String(answer, "UTF-8");
			}
			try {
				envelope.parseResponse(new ByteArrayInputStream(answer));
			} catch (SoapFault fault) {
				throw fault;
			} catch (IOException e) {
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + status + " from " + url, e);
				}
				throw e;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
