/*
 * Caches the parsed system config from systemconfig.xml under /spd/config and writes it back. The
 * file is wrapped in an AtomicFile. getSystemConfigInfo parses it on first use,
 * setSystemConfigInfo replaces the cached object, and outPutSystemConfigInfo passes the cached
 * object and the file to SystemConfigUpdate.
 */
package com.selrador.system.config;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import java.io.File;

public class SystemConfigHelper {
	public static final String TAG = "SpdService-SystemConfig";
	public static final String SYSTEM_CONFIG_PATH = "/spd/config";
	public static final String SYSTEM_CONFIG_FILE = "systemconfig.xml";
	private SystemConfigInfo mSystemConfigInfo;
	private final AtomicFile mSystemConfigFile;
	private Context mContext;
	public SystemConfigHelper(Context context) {

		mContext = context;
		mSystemConfigFile = new AtomicFile(new File(SYSTEM_CONFIG_PATH, SYSTEM_CONFIG_FILE));
		if (mSystemConfigFile != null) {
			Log.i(TAG, mSystemConfigFile.getBaseFile().getAbsolutePath());
		} else {
			Log.e(TAG, "open config failed :" + SYSTEM_CONFIG_FILE);
		}
	}

	public SystemConfigInfo getSystemConfigInfo() {
		// Parses only while nothing is cached; if parsing throws, the result stays null and the
		// next call tries again. Once setSystemConfigInfo has run, the file is not reread.
		if (mSystemConfigFile != null && mSystemConfigInfo == null) {
			SystemConfigParser parser = new SystemConfigParser();
			try {
				mSystemConfigInfo = parser.parserSystemConfigFile(mSystemConfigFile);
			} catch (Exception e) {
				Log.e(TAG, "parserSystemConfigFile config failed", e);
			}
		}
		return mSystemConfigInfo;
	}

	public void setSystemConfigInfo(SystemConfigInfo info) {
		mSystemConfigInfo = info;
	}

	/**
	 * Writes whatever is cached, which is null until getSystemConfigInfo succeeds or
	 * setSystemConfigInfo is called, so one of them must come first.
	 */
	public void outPutSystemConfigInfo() {
		SystemConfigUpdate updater = new SystemConfigUpdate();
		updater.updateSystemConfig(mSystemConfigFile, mSystemConfigInfo);
	}

}
