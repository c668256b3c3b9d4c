/*
 * Turns each incoming Smack packet into a SHOW_NOTIFICATION broadcast. processPacket creates a
 * fresh Intent restricted to this app's package. parsePacket copies the sender, recipient and body
 * text from the packet's XML into that Intent's extras, and the filled Intent is then broadcast
 * through the XmppManager's context. The intent field is shared by both methods, so parsePacket
 * must run after the new Intent is made and before it is sent.
 */
package com.fenvirex.notificationpush;

import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessagePacketListener implements PacketListener {

	private final XmppManager xmppManager;

	Intent intent = new Intent("com.fenvirex.notificationpush.SHOW_NOTIFICATION");

	public MessagePacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;

	}

	@Override
	public void processPacket(Packet packet) {

		Log.i("test", "packet parse^");
		String xmlString = packet.toXML().toString();
		// A new Intent per packet keeps extras from an earlier packet, such as an old body, out of
		// this broadcast.
		intent = new Intent("com.fenvirex.notificationpush.SHOW_NOTIFICATION");
		// setPackage limits delivery to receivers inside this app, such as NotificationReceiver.
		intent.setPackage(xmppManager.getContext().getPackageName());
		parsePacket(packet);
		Log.i("test", "MessagePacketListener sendBroadcast ");
		xmppManager.getContext().sendBroadcast(intent);
	}

	private void parsePacket(Packet packet) {
		Log.i("test", "packet parse^ 3");
		String xmlString = packet.toXML().toString();

		InputStream stream = new ByteArrayInputStream(xmlString.getBytes());

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(stream, "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Because this starts at END_DOCUMENT, a failing getEventType skips the loop and the
		// Intent is broadcast without extras.
		int evtType = XmlPullParser.END_DOCUMENT;
		try {
			evtType = xmlPullParser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		while (evtType != XmlPullParser.END_DOCUMENT) {
			Log.i("test", "MessagePacketListener packet is ="
					+ xmlPullParser.getName());
			switch (evtType) {
			case XmlPullParser.START_TAG:
				String tag = xmlPullParser.getName();
				if (tag == null) {
					break;
				}
				if ("message".equals(tag)) {
					intent.putExtra("from",
							xmlPullParser.getAttributeValue(null, "from"));
					intent.putExtra("to",
							xmlPullParser.getAttributeValue(null, "to"));
				} else if ("body".equals(tag)) {
					try {
						// nextText returns the body's text content and leaves the parser on the
						// closing body tag.
						intent.putExtra("message", xmlPullParser.nextText());
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// 读完消息正文后结束解析
				if ("body".equals(xmlPullParser.getName())) {
					return;
				}
				break;
			}
			try {
				evtType = xmlPullParser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
