/*
 * Reads an XML configuration, from a raw stream or from an AtomicFile, into a new
 * SystemConfigInfo. Both public entry points build a namespace-aware pull parser over UTF-8 input
 * and pass it to xParseXml. xParseXml walks the events once, filling the info's service map and
 * its protocol, power key, volume, mute and platform settings. Each entry point closes its stream
 * in a finally block and turns any exception into a null result. Each call builds its own parser
 * and info, so nothing is shared between calls.
 */
package com.selrador.system.config;

import android.util.AtomicFile;
import android.util.Log;

import com.selrador.system.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SystemConfigParser {

    public static final String TAG = "SpdService-SystemConfigParser";

    public SystemConfigParser() {
    }

    /**
     * try to parser file
     * @param in InputStream from raw file, eg:InputStream is=getResources().openRawResource(R.raw.data);
     * @return parsed config, or null on error
     */
    public SystemConfigInfo parserSystemConfigStream(InputStream in){
        // A bad numeric attribute makes xParseXml throw a NumberFormatException, which it does not
        // catch, so that failure also lands in the catch below and yields null.
        try {
        	SystemConfigInfo info = new SystemConfigInfo();
            StringBuffer xmlStringBuffer = new StringBuffer();
            xmlStringBuffer.append("------xmlPullParser------\n");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
			XmlPullParser xPP = factory.newPullParser();
            xPP.setInput(in, StandardCharsets.UTF_8.name());

            return xParseXml(xPP, info);
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }finally{
    		// The caller's stream is closed even on success, so it cannot be read again after this
    		// call.
    		try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    /**
     * try to parser file
     * @param configFile
     * @return parsed config, or null on error
     */
    public SystemConfigInfo parserSystemConfigFile(AtomicFile configFile){
    	FileInputStream fis = null;
    	try {
        	SystemConfigInfo info = new SystemConfigInfo();
            StringBuffer xmlStringBuffer = new StringBuffer();
            xmlStringBuffer.append("------xmlPullParser------\n");
			LogUtil.DLOG(TAG,"=====================3");
			// openRead throws FileNotFoundException when the file does not exist, and the catch
			// below turns that into null.
			fis = configFile.openRead();
            LogUtil.DLOG(TAG,"=====================1");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
			XmlPullParser xPP = factory.newPullParser();
            xPP.setInput(fis, StandardCharsets.UTF_8.name());

            return xParseXml(xPP, info);
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }finally{
        	try {
        		if (fis != null) {
					fis.close();
        		}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * xml analysis
     * @param xPP
     * @param info
     */
    private SystemConfigInfo xParseXml(XmlPullParser xPP, SystemConfigInfo info)
	{
    	try{
			// Every branch advances the parser at least once per pass, so the loop always moves
			// forward. Tags outside the handled names, and all non-start events, are just stepped
			// over.
			while (xPP.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xPP.getEventType()) {
					case XmlPullParser.START_TAG : // 检索标记
						String tagName = xPP.getName();
						// Inside services, nTag counts open elements: it starts at 1 for services
						// itself, and the loop ends when the matching close brings it back to 0.
						// Every start tag inside, at any depth, becomes a ServiceItem. For
						// <services><a package="p"/></services>, a opens (2), a closes (1) and
						// services closes (0).
						if ("services".equals(tagName)) {
							int nTag = 1;
							int tagType = 0;
							SystemConfigInfo.ServiceItem		item;
							HashMap<String, SystemConfigInfo.ServiceItem> serviceList = info.getServiceList();
							do {
								xPP.next();
								tagType = xPP.getEventType();
								switch (tagType) {
									case XmlPullParser.START_TAG :
										nTag++;
										item = new SystemConfigInfo.ServiceItem();
										if (item != null) {
											item.tagName = xPP.getName();
	
											// Boolean.valueOf gives true only for "true" in any
											// letter case, and false for anything else.
											String attribute = xPP.getAttributeValue(null, "enable");
											if (attribute != null)
												item.bEnable = Boolean.valueOf(attribute);
	
											attribute = xPP.getAttributeValue(null, "device");
											if (attribute != null)
												item.deviceID = Integer.valueOf(attribute);
	
											attribute = xPP.getAttributeValue(null, "action");
											if (attribute != null)
												item.actionName = attribute;
	
											// An item without a package attribute is built but
											// never stored. The map is keyed by package, so a
											// repeated package replaces the earlier item.
											attribute = xPP.getAttributeValue(null, "package");
											if (attribute != null) {
												LogUtil.DLOG(TAG,"add Service:"+attribute);
												serviceList.put(attribute, item);
											}
										}
										break;
									case XmlPullParser.END_TAG :
										nTag--;
										break;
								}
							} while (nTag != 0 && tagType != XmlPullParser.END_DOCUMENT);
							// This steps past the closing services tag. The continue then skips
							// the shared next() at the end of this case, so the event after the
							// close is still examined.
							if (tagType != XmlPullParser.END_DOCUMENT)
								xPP.next();
							continue;
						} else if ("protocol".equals(tagName)) {
							// These tags are matched wherever they appear outside services. A
							// missing attribute leaves the info's current value, while a
							// non-numeric type, rate, codec, max, auto or id throws out of this
							// method.
							String firstAttr = xPP.getAttributeValue(null, "type");
							Log.i("SpdService-SystemConfig","protocol:"+firstAttr);
							if (firstAttr != null)
								info.setProtocolType(Integer.valueOf(firstAttr));
	
							firstAttr = xPP.getAttributeValue(null, "port");
							if (firstAttr != null) {
								LogUtil.DLOG(TAG,"port:"+firstAttr);
								info.setUartPort(firstAttr);
							}
	
							firstAttr = xPP.getAttributeValue(null, "rate");
							if (firstAttr != null) {
								LogUtil.DLOG(TAG,"rate:"+firstAttr);
								info.setBaudRate(Integer.valueOf(firstAttr));
							}
						} else if("powerkey".equals(tagName)) {
							String firstAttr = xPP.getAttributeValue(null, "codec");
							if (firstAttr != null) {
								LogUtil.DLOG(TAG,"codec:"+firstAttr);
								info.setPowerKeyCodec(Integer.valueOf(firstAttr));
							}
						}else if("volume".equals(tagName)) {
							String firstAttr = xPP.getAttributeValue(null, "max");
							if (firstAttr != null) {
								LogUtil.DLOG(TAG,"max:"+firstAttr);
								info.setMaxVolume(Integer.valueOf(firstAttr));
							}
						} else if("mutemode".equals(tagName)) {
							String firstAttr = xPP.getAttributeValue(null, "auto");
							if (firstAttr != null) {
								LogUtil.DLOG(TAG,"autoMute:"+firstAttr);
								info.setAutoMute(Integer.valueOf(firstAttr));
							}
						}else if ("platform".equals(tagName)) {
							String firstAttr = xPP.getAttributeValue(null, "id");
							if (firstAttr != null) {
								LogUtil.DLOG(TAG,"id:"+firstAttr);
								info.setPlatformID(Integer.valueOf(firstAttr));
							}
						}
						xPP.next();
						break;
					default :
						xPP.next();
						break;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			LogUtil.ELOG(TAG,"xParseXml error",e);
			return null;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return info;
	}
}
