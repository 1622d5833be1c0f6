/*
 * Reads XML from the app's assets into entity objects by reflection, and pulls page metadata out
 * of an XML or HTML string. Both asset readers walk the pull-parser events in one loop. An opening
 * "dict" tag starts a new entity, and each child tag whose name matches a declared field (ignoring
 * case) gets that tag's text. The closing "dict" tag stores the entity. The Context from the
 * constructor is used only to open the asset; the static method needs none.
 */
package com.fenrara.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XMLDataUtils<T> {
	/**
	 * Tag name, compared ignoring case, that marks one record; tags outside such a record are
	 * skipped because t is null there.
	 */
	private String XML_START_TAG = "dict";
	private Context mContext;

	public XMLDataUtils(Context mContext) {
		this.mContext = mContext;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<T> xml2List(Class<T> entity, String xmlName) {
		if (TextUtils.isEmpty(xmlName) || entity == null) {
			return null;
		}

		ArrayList<T> datas = null;
		try {
			InputStream mInStream = mContext.getResources().getAssets()
					.open(xmlName);
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(mInStream, "UTF-8");

			int evtType = xmlParser.getEventType();
			T t = null;
			// Only fields declared on the class itself are matched, not inherited ones;
			// setAccessible lets private fields be filled.
			Field[] mFields = entity.getDeclaredFields();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					// The parser reports START_DOCUMENT first, so the list exists before any
					// record is added.
					datas = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String nodeStart = xmlParser.getName();
					if (nodeStart.equalsIgnoreCase(XML_START_TAG)) {
						t = entity.newInstance();
					} else if (t != null && mFields != null && mFields.length > 0) {
						for (Field mField : mFields) {
							mField.setAccessible(true);
							String fieldName = mField.getName();
							if (nodeStart.equalsIgnoreCase(fieldName)) {
								// nextText leaves the parser on this field's closing tag, so the
								// next() at the bottom of the loop moves past it. Example:
								// <dict><name>Ann</name></dict> sets name to "Ann" and adds one
								// record.
								String fieldText = xmlParser.nextText();
								mField.set(t, fieldText);
								break;
							}
						}

					}
					break;
				case XmlPullParser.END_TAG:
					String nodEnd = xmlParser.getName();
					if (nodEnd.equalsIgnoreCase(XML_START_TAG) && t != null) {
						datas.add(t);
						t = null;
					}
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
			mInStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}


	/**
	 * Same walk as xml2List, but each record is stored under the text of its child tag named
	 * exactly mKey, compared case-sensitively unlike field matching. A later record with the same
	 * key replaces the earlier one, and a record without that tag is stored under a null key.
	 */
	public Map<String, T> xml2Map(Class<T> entity, String xmlName, String mKey) {
		if (TextUtils.isEmpty(xmlName)  || entity == null) {
			return null;
		}

		Map<String, T> mMap = null;
		try {
			InputStream mInStream = mContext.getResources().getAssets()
					.open(xmlName);
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(mInStream, "UTF-8");

			String tempKey = null;
			int evtType = xmlParser.getEventType();
			Field[] mFields = entity.getDeclaredFields();
			T t = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					mMap = new HashMap<String, T>();
					break;
				case XmlPullParser.START_TAG:
					String nodeStart = xmlParser.getName();
					if (nodeStart.equalsIgnoreCase(XML_START_TAG)) {
						t = entity.newInstance();
					} else if (t != null && mFields != null && mFields.length > 0) {
						for (Field mField : mFields) {
							mField.setAccessible(true);
							String fieldName = mField.getName();
							if (nodeStart.equalsIgnoreCase(fieldName)) {
								String fieldText = xmlParser.nextText();
								mField.set(t, fieldText);
								if (nodeStart.equals(mKey)) {
									tempKey = fieldText;
								}
								break;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String nodEnd = xmlParser.getName();
					if (nodEnd.equalsIgnoreCase(XML_START_TAG) && t != null) {
						mMap.put(tempKey, t);
						t = null;
						tempKey = null;
					}
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
			mInStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mMap;
	}

	/**
	 * Collects the "title" text and the second attribute of meta tags whose first attribute is
	 * name="description" or name="mIcon". For example, <meta name="description" content="x"/>
	 * gives description→x. Returns null only for empty input, otherwise a map that may be empty.
	 */
	public static Map<String, String> xml2Map(String xmlStr) {
		if (TextUtils.isEmpty(xmlStr)) {
			return null;
		}

		Map<String, String> mMap = new HashMap<String, String>();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xmlStr));

			String tempKey = null;
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeStart = xmlParser.getName();
					if (nodeStart.equalsIgnoreCase("meta")) {
						int attrCount = xmlParser.getAttributeCount();
						if (attrCount > 0) {
							String key = xmlParser.getAttributeName(0);
							if ("name".equals(key)) {
								String kText = xmlParser.getAttributeValue(0);
								if ("description".equals(kText)) {
									String vText = xmlParser
											.getAttributeValue(1);
									mMap.put("description", vText);
								} else if ("mIcon".equals(kText)) {
									String vText = xmlParser
											.getAttributeValue(1);
									mMap.put("mIcon", vText);
								}
							}
						}
					} else if ("title".equals(nodeStart)) {
						String fieldText = xmlParser.nextText();
						mMap.put("title", fieldText);
					}
					break;
				case XmlPullParser.END_TAG:
					String nodEnd = xmlParser.getName();
					if (nodEnd.equalsIgnoreCase("meta")
							&& tempKey != null) {
						// tempKey is never set in this method, so a closing meta tag writes nothing.
						mMap.put(tempKey, "");
						tempKey = null;
					}
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mMap;
	}
}
