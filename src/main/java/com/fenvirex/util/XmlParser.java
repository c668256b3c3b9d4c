/*
 * Reads XML resource files with one shared pull parser and turns selected start tags into XmlVo
 * lists. All state is static: the parser, the current input stream and the result lists are shared
 * by every call. Each parse therefore replaces the lists kept from the previous one, and
 * getStressList and parseXmlByXStream only return what the latest parse left.
 */
package com.fenvirex.util;

import android.util.Xml;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {
	private static List<XmlVo> list;
	private static List<XmlVo> list_stress;
	private static InputStream in;
	// 生成一个pull解析器
	private static XmlPullParser pull = Xml.newPullParser();
	static boolean isFace = false;

	public static List<XmlVo> parseFaceXml(String xmlPath) throws Exception {
		in = new FileInputStream(xmlPath);
		try {
		// 初始化pull解析器，为pull解析器设置要解析的XML数据
		pull.setInput(in, "UTF-8");
		list = null;
		XmlVo x = null;
		// Right after setInput the event is START_DOCUMENT, so the first pass of the loop creates
		// the list before any START_TAG can add to it.
		int eventType = pull.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tagName = pull.getName();
				if (null != tagName && "Mood".equals(tagName)) {
					x = new XmlVo();
					x.setName(pull.getAttributeValue(null, "name"));
					x.setImagePath(pull.getAttributeValue(null, "imagePath"));
					// A later Mood with a name already seen overwrites the map entry, but every
					// Mood is still added to the list.
					AppConstants.FEEL_FACE_MAP.put(x.getName(),
							x.getImagePath());
					list.add(x);
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<XmlVo>();
				break;

			}
			eventType = pull.next();// 5.取下一个事件的类型
		}
		return list;
		} finally {
			in.close();
		}
	}

	/**
	 * method of parse XML by XmlPullParser
	 * 
	 * @param xmlPath
	 * @return
	 * @throws Exception
	 */
	public static List<XmlVo> parseXml(String xmlPath) throws Exception {
		in = new FileInputStream(xmlPath);
		try {
		// 初始化pull解析器，为pull解析器设置要解析的XML数据
		pull.setInput(in, "UTF-8");
		list = null;
		XmlVo x = null;
		int eventType = pull.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tagName = pull.getName();
				if (null != tagName) {
					if ("Model".equals(tagName)) {
						x = new XmlVo();
						x.setId(pull.getAttributeValue(null, "id"));
						x.setName(pull.getAttributeValue(null, "name"));
						x.setImagePath(pull.getAttributeValue(null, "imagePath"));
						list.add(x);
					} else if ("StressType".equals(tagName)) {
						x = new XmlVo();
						x.setId(pull.getAttributeValue(null, "id"));
						x.setName(pull.getAttributeValue(null, "name"));
						// StressType entries go only to list_stress, never to the returned list.
						list_stress.add(x);
					} else if ("Stress".equals(tagName)) {
						XmlVo xx = new XmlVo();
						xx.setId(pull.getAttributeValue(null, "id"));
						xx.setName(pull.getAttributeValue(null, "name"));
						xx.setTypeId(pull.getAttributeValue(null, "type"));
						// A Stress is linked to whichever element last set x, normally the
						// StressType before it: StressType id 1 followed by Stress a and Stress b
						// links both to type 1.
						xx.setXv(x);
						list.add(xx);
					} else if ("WelcomeImage".equals(tagName)) {
						x = new XmlVo();
						x.setId(pull.getAttributeValue(null, "id"));
						x.setName(pull.getAttributeValue(null, "name"));
						x.setImagePath(pull.getAttributeValue(null, "imagePath"));
						x.setBeginDate(pull.getAttributeValue(null, "beginDate"));
						x.setEndDate(pull.getAttributeValue(null, "endDate"));
						list.add(x);
					} else if ("Mood".equals(tagName)) {
						x = new XmlVo();
						x.setId(pull.getAttributeValue(null, "id"));
						x.setName(pull.getAttributeValue(null, "name"));
						x.setImagePath(pull.getAttributeValue(null, "imagePath"));
						list.add(x);
					} else if (isFace && "Mood".equals(tagName)) {
						x = new XmlVo();
						x.setId(pull.getAttributeValue(null, "id"));
						x.setName(pull.getAttributeValue(null, "name"));
						x.setImagePath(pull.getAttributeValue(null, "imagePath"));
						list.add(x);
					} else if ("FaceList".equals(tagName)) {
						isFace = true;
					}
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<XmlVo>();
				list_stress = new ArrayList<XmlVo>();
				break;

			}
			eventType = pull.next();// 5.取下一个事件的类型
		}
		return list;
		} finally {
			// The FileInputStream is opened before the try, so if opening fails there is nothing
			// to close and the exception goes to the caller.
			in.close();
		}
	}

	/**
	 * returns the list of the last parse; the file is not read
	 * 
	 * @param xmlPath
	 * @return
	 */
	public List<XmlVo> parseXmlByXStream(String xmlPath) {
		// Null before any parse has run, since list starts unset.
		return list;
	}

	/**
	 * Returns null until parseXml has run once; parseFaceXml does not touch this list.
	 */
	public static List<XmlVo> getStressList() {
		return list_stress;

	}

}
