/*
 * Reads a flat XML config with a pull parser and sorts the pkname attribute of each info, audio
 * and activity start tag into three lists, whatever the nesting depth. Other tags are ignored. The
 * lists start empty, grow with each parseXml call and are returned live by the getters, so
 * BlackListKill reads exactly what the parse left.
 */
package com.selrador.system.config;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PackageParser {
	public static final String TAG_PACKAGE = "info";
	public static final String TAG_ACTIVITY = "activity";
	public static final String TAG_AUDIO = "audio";
	public static final String ATTR_NAME = "pkname";
	private List<String> mPkNames;
	private List<String> mAudioWhiteList;
	private List<String> mActivityWhiteList;
	
	public PackageParser() {
		mPkNames = new ArrayList<String>();
		mAudioWhiteList = new ArrayList<String>();
		mActivityWhiteList = new ArrayList<String>();
	}
	
	/**
	 * Returns quietly on a null stream; on a parse or I/O error the entries read before the error
	 * are kept.
	 */
	public void parseXml(InputStream inputStream) {
		
		if (inputStream == null) {
			return;
		}
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, null);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					switch (tag) {
					case TAG_PACKAGE:
						// A tag without pkname adds null, since getAttributeValue returns null for
						// an absent attribute.
						String pkName = xmlParser.getAttributeValue(null, ATTR_NAME);
						Log.i("process", "xmlParser:" + pkName);
						mPkNames.add(pkName);
						break;
					case TAG_AUDIO:
						pkName = xmlParser.getAttributeValue(null, ATTR_NAME);
						Log.i("process", "xmlParser audio:" + pkName);
						mAudioWhiteList.add(pkName);
						break;
					// Activity entries go into both lists, so an activity-whitelisted package is
					// also exempt from killBlackList.
					case TAG_ACTIVITY:
						pkName = xmlParser.getAttributeValue(null, ATTR_NAME);
						Log.i("process", "xmlParser Activity:" + pkName);
						mPkNames.add(pkName);
						mActivityWhiteList.add(pkName);
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The stream is closed here after both success and parse failure, so callers must not
		// reuse it.
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public List<String> getPkNames() {
		return mPkNames;
	}
	
	public List<String> getWhitleAudioList() {
		return mAudioWhiteList;
	}
	
	public List<String> getWhitleActivityList() {
		return mActivityWhiteList;
	}
	
}
