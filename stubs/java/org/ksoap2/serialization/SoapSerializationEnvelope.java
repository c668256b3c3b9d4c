/*
 * A small replacement of the ksoap2 library's SoapSerializationEnvelope, written for this project: called
 * members only, plus the writing of the request and the reading of the answer that HttpTransportSE uses.
 * It is not the library's code; it was written from how the app calls it.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 envelope around one SoapObject (the method call). writeRequest() gives the XML to post;
 * parseResponse() reads the answer, so that getResponse() returns the first child of the response element.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the method element declares its namespace as default, and the parameters inherit it. */
	public boolean dotNet;

	/** Set by MarshalBase64.register; without it a byte[] parameter cannot be sent. */
	MarshalBase64 base64;

	private SoapObject bodyOut;
	private SoapObject bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first child of the answer's response element: a SoapPrimitive for a text element, a SoapObject for a
	 * structured or empty one ("anyType{}"), null when the response element has no child (or no call was read).
	 */
	public Object getResponse() {
		if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
			return null;
		}
		return bodyIn.getProperty(0);
	}

	/** The request envelope as XML text. */
	public String writeRequest() {
		if (bodyOut == null) {
			throw new IllegalStateException("No SoapObject set with setOutputSoapObject");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		String ns = bodyOut.namespace == null ? "" : bodyOut.namespace;
		String tag;
		if (dotNet) {
			tag = bodyOut.name;
			sb.append('<').append(tag).append(" xmlns=\"").append(escape(ns, true)).append("\">");
		} else {
			tag = "n0:" + bodyOut.name;
			sb.append('<').append(tag).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"").append(escape(ns, true)).append("\">");
		}
		writeProperties(sb, bodyOut);
		sb.append("</").append(tag).append('>');
		sb.append("</v:Body>");
		sb.append("</v:Envelope>");
		return sb.toString();
	}

	private void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.propertyValues.size(); i++) {
			writeElement(sb, object.propertyNames.get(i), object.propertyValues.get(i));
		}
	}

	private void writeElement(StringBuilder sb, String name, Object value) {
		if (value == null) {
			sb.append('<').append(name).append(" i:null=\"true\" />");
			return;
		}
		if (value instanceof SoapObject) {
			sb.append('<').append(name).append('>');
			writeProperties(sb, (SoapObject) value);
			sb.append("</").append(name).append('>');
			return;
		}
		String type;
		String text;
		if (value instanceof String || value instanceof SoapPrimitive) {
			type = "string";
			text = value.toString();
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			type = "int";
			text = value.toString();
		} else if (value instanceof Long) {
			type = "long";
			text = value.toString();
		} else if (value instanceof Boolean) {
			type = "boolean";
			text = value.toString();
		} else if (value instanceof Float) {
			type = "float";
			text = value.toString();
		} else if (value instanceof Double) {
			type = "double";
			text = value.toString();
		} else if (value instanceof byte[]) {
			if (base64 == null) {
				throw new IllegalArgumentException("byte[] parameter " + name + " needs MarshalBase64 registered");
			}
			type = "base64Binary";
			text = base64.writeText((byte[]) value);
		} else {
			throw new IllegalArgumentException("Cannot serialize parameter " + name + " of " + value.getClass());
		}
		sb.append('<').append(name).append(" i:type=\"d:").append(type).append("\">")
				.append(escape(text, false)).append("</").append(name).append('>');
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				// kept as a reference, as the XML parser on the other side would turn a raw CR into LF
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads an answer envelope. A Fault in the body throws SoapFault; anything that is not a SOAP 1.1 envelope
	 * throws IOException. Otherwise the first element of the body becomes the response read by getResponse().
	 */
	public void parseResponse(InputStream in) throws IOException {
		bodyIn = null;
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// a parser without this feature still parses envelopes
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are thrown as SAXParseException, not printed
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(in);
		} catch (ParserConfigurationException e) {
			throw new IOException("No XML parser: " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException("Answer is not XML: " + e.getMessage(), e);
		}
		Element envelope = doc.getDocumentElement();
		if (!isElement(envelope, ENV, "Envelope")) {
			throw new IOException("Answer is not a SOAP 1.1 envelope: <" + envelope.getNodeName() + ">");
		}
		Element body = null;
		for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
			if (isElement(e, ENV, "Body")) {
				body = e;
			}
		}
		if (body == null) {
			throw new IOException("SOAP envelope without Body");
		}
		Element first = firstElement(body);
		if (first == null) {
			return;
		}
		if (isElement(first, ENV, "Fault")) {
			throw readFault(first);
		}
		bodyIn = readObject(first, first.getLocalName());
	}

	private static SoapFault readFault(Element fault) {
		String code = null;
		String string = null;
		String detail = null;
		for (Element e = firstElement(fault); e != null; e = nextElement(e)) {
			String local = e.getLocalName();
			if ("faultcode".equals(local)) {
				code = e.getTextContent().trim();
			} else if ("faultstring".equals(local)) {
				string = e.getTextContent().trim();
			} else if ("detail".equals(local)) {
				detail = e.getTextContent();
			}
		}
		return new SoapFault(code, string, detail);
	}

	private SoapObject readObject(Element element, String name) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), name);
		for (Element e = firstElement(element); e != null; e = nextElement(e)) {
			object.addProperty(e.getLocalName(), readValue(e));
		}
		return object;
	}

	private Object readValue(Element element) {
		String nil = element.getAttributeNS(XSI, "nil");
		if (nil.length() == 0) {
			nil = element.getAttributeNS(XSI, "null");
		}
		if ("true".equals(nil) || "1".equals(nil)) {
			return null;
		}
		String type = element.getAttributeNS(XSI, "type");
		type = type.length() == 0 ? null : type.substring(type.indexOf(':') + 1);
		boolean hasElements = false;
		boolean hasText = false;
		StringBuilder text = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				hasElements = true;
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				hasText = true;
				text.append(n.getNodeValue());
			}
		}
		if (hasElements || (!hasText && type == null)) {
			return readObject(element, type == null ? "anyType" : type);
		}
		if ("base64Binary".equals(type) && base64 != null) {
			return base64.readText(text.toString());
		}
		return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text.toString());
	}

	private static boolean isElement(Element e, String namespace, String localName) {
		return namespace.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}
}
