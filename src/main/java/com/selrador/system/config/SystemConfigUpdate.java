/*
 * Writes a SystemConfigInfo to an AtomicFile as XML in the shape SystemConfigParser reads back.
 * The document has a services element with one child per service entry, then a configs element
 * holding the protocol type, port and rate. Output goes to AtomicFile's new file and is committed
 * by finishWrite only after the whole document is serialized. An IOException discards it through
 * failWrite and returns false.
 */
package com.selrador.system.config;

import android.util.AtomicFile;

import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class SystemConfigUpdate{
	
	public boolean updateSystemConfig(AtomicFile configFile,SystemConfigInfo info){
		
		FileOutputStream fos = null;  
		try { 
			fos = configFile.startWrite();
			XmlSerializer out = new FastXmlSerializer();
            out.setOutput(fos, StandardCharsets.UTF_8.name());

			out.startDocument(null, true);
			out.startTag(null, "services");
			HashMap<String, SystemConfigInfo.ServiceItem> serviceList = info.getServiceList();
			SystemConfigInfo.ServiceItem item;
			// Entries come out in HashMap order, not the order they were added. The map key
			// becomes the package attribute, which the parser keys on again.
			for (String str : serviceList.keySet()) {
				item = serviceList.get(str);
				if(item != null){
					out.startTag(null, item.tagName);
					XmlUtils.writeBooleanAttribute(out, "enable", item.bEnable);
					XmlUtils.writeIntAttribute(out, "device", item.deviceID);
					XmlUtils.writeStringAttribute(out, "action", item.actionName!=null? item.actionName:"");
					XmlUtils.writeStringAttribute(out, "package", str);
					out.endTag(null, item.tagName);
				}
			}
			out.endTag(null, "services");
			
			out.startTag(null, "configs");
			out.startTag(null, "protocol");
			XmlUtils.writeIntAttribute(out, "type", info.getProtocolType());
			XmlUtils.writeStringAttribute(out, "port", info.getUartPort());
			XmlUtils.writeIntAttribute(out, "rate", info.getBaudRate());
			out.endTag(null, "protocol");
			out.endTag(null, "configs");
			
			out.endDocument();
			configFile.finishWrite(fos);
            
		}catch (IOException e){			
			if(fos!=null){
				configFile.failWrite(fos);
			}
			return false;
		}
		return true;
	}
}
