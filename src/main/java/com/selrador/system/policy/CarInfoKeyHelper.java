/*
 * Persists a map of integer key codes to an XML file under /spdstorage and reads it back.
 * saveKey2Xml writes each entry as a key_item element with select_key and carinfo_key attributes
 * inside a single key_maps root. It writes through AtomicFile, so a failed write is handed to
 * failWrite rather than committed. parserCarInfoFile opens the same file and pulls those
 * attributes back into a HashMap. Writer and reader share only the path and the element and
 * attribute names, so a rename on one side must be mirrored on the other.
 */
package com.selrador.system.policy;

import android.util.AtomicFile;

import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;
import com.selrador.system.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CarInfoKeyHelper {

    private static final String TAG = CarInfoKeyHelper.class.getSimpleName();
    private static final String CARINFO_KEY_PATH = "/spdstorage";
    private static final String CARINFO_KEY_FILE = "carkey_config.xml";

    /**
     * 保存数值到配置文件
     *
     * @param datas 需要保存的配置数值
     */
    public static void saveKey2Xml(Map<Integer,Integer> datas) {
        AtomicFile configFile = new AtomicFile(
                new File(CARINFO_KEY_PATH,CARINFO_KEY_FILE));

        if (configFile == null) {
            return;
        }
        updateCenterConfig(configFile,datas);

    }

    /**
     * 内部调用存储和更新配置文件函数
     *
     * @param configFile 配置文件
     * @param datas 需要保存的配置数值
     */
    private static void updateCenterConfig(AtomicFile configFile, Map<Integer,Integer> datas) {
        // fos lives outside the try so the catch blocks can pass it to failWrite. If startWrite
        // itself throws, fos stays null and nothing is discarded.
        FileOutputStream fos = null;
        try {
            fos = configFile.startWrite();

            XmlSerializer out = new FastXmlSerializer();
            out.setOutput(fos, StandardCharsets.UTF_8.name());
            // UTF-8 with standalone set; the reader opens the stream with the same charset.
            out.startDocument(null, true);
            out.startTag(null, "key_maps");

            // One key_item per entry, both values as decimal strings. A null key or value fails
            // to unbox, lands in the catch and discards the write.
            Iterator<Map.Entry<Integer,Integer>> it = datas.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<Integer,Integer> entry = it.next();
                int selectKey = entry.getKey();
                int carInfoKey = entry.getValue();

                out.startTag(null, "key_item");
                // Both values go out as plain decimal strings, which Integer.valueOf parses back.
                // For example, entry 3 to 7 becomes select_key="3" carinfo_key="7".
                XmlUtils.writeStringAttribute(out,"select_key",Integer.toString(selectKey));
                XmlUtils.writeStringAttribute(out,"carinfo_key",Integer.toString(carInfoKey));
                out.endTag(null, "key_item");
            }
            out.endTag(null, "key_maps");
            out.endDocument();
            // The write is committed only after the closing tags. An empty map still commits a
            // key_maps root with no items, replacing any earlier content.
            configFile.finishWrite(fos);
        } catch (IOException e) {
            LogUtil.ELOG(TAG, "write failed", e);
            if (fos != null) {
                configFile.failWrite(fos);
            }
        } catch (Exception e) {
            LogUtil.ELOG(TAG, "write failed", e);
            if (fos != null) {
                configFile.failWrite(fos);
            }
        }
    }

    /**
     * 解析配置文件
     *
     * @return 解析后得到的配置数值
     */
    public static Map<Integer,Integer> parserCarInfoFile() {
        AtomicFile configFile = new AtomicFile(
                new File(CARINFO_KEY_PATH,CARINFO_KEY_FILE));
        if (configFile == null) {
            return null;
        }
        return parserCarInfoFile(configFile);
    }

    /**
     * 内部调用，用于解析配置文件
     *
     * @param configFile 需要解析的配置文件
     * @return 解析后得到的配置数值
     */
    private static Map<Integer,Integer> parserCarInfoFile(AtomicFile configFile) {
        // The result depends on where parsing stops. A missing or unreadable file gives an empty
        // map. A runtime error such as Integer.valueOf on an absent attribute returns the entries
        // read so far, since info is the same map xParseXml fills. Only an XML or I/O error caught
        // inside xParseXml gives null.
        FileInputStream fis = null;
        Map<Integer,Integer> info = new HashMap<Integer,Integer>();
        try {
            fis = configFile.openRead();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xPP = factory.newPullParser();
            xPP.setInput(fis, StandardCharsets.UTF_8.name());

            return xParseXml(xPP,info);
        } catch (Exception e) {
            LogUtil.ELOG(TAG,"parse failed", e);
            return info;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LogUtil.ELOG(TAG, "parse close failed", e);
            }
        }
    }

    /**
     * 内部调用，用于解析配置文件
     *
     * @param xPP 需要解析的文件
     * @param info 解析后保存结果
     * @return 解析后得到的配置数值
     */
    private static Map<Integer,Integer> xParseXml(XmlPullParser xPP, Map<Integer,Integer> info) {
        // Steps one event at a time until a key_maps start tag; anything before it is skipped.
        try {
            while (xPP.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xPP.getEventType()) {
                    case XmlPullParser.START_TAG:
                        String tagName = xPP.getName();
                        if ("key_maps".equals(tagName)) {
                            // nTag counts open elements and starts at 1 for key_maps itself. Every
                            // start tag below it, at any depth, is read as an item and must carry
                            // both attributes. Trace for <key_maps><key_item select_key="3"
                            // carinfo_key="7"/></key_maps>: START makes nTag 2, END makes 1, END
                            // makes 0, and END_DOCUMENT ends the loop with {3=7}.
                            int nTag = 1;
                            int tagType = 0;
                            do {
                                xPP.next();
                                tagType = xPP.getEventType();

                                switch (tagType) {
                                    case XmlPullParser.START_TAG: {
                                        nTag++;
                                        String selectKey = xPP.getAttributeValue(null,"select_key");
                                        String carinfoKey = xPP.getAttributeValue(null,"carinfo_key");
                                        // A later item with the same select_key overwrites the
                                        // earlier one.
                                        info.put(Integer.valueOf(selectKey), Integer.valueOf(carinfoKey));
                                        break;
                                    }
                                    case XmlPullParser.END_TAG: {
                                        nTag--;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } while (nTag != 0 || tagType != XmlPullParser.END_DOCUMENT);
                            if (tagType != XmlPullParser.END_DOCUMENT) {
                                xPP.next();
                            }
                        }else {
                            xPP.next();
                        }
                        break;
                    default:
                        xPP.next();
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.ELOG(TAG,"xParseXml error",e);
            return null;
        }catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }
}
