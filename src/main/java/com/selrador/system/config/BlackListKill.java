/*
 * Loads package rules once from a fixed XML path and uses them to answer whitelist queries,
 * force-stop running third-party apps and toggle a metered-network deny list for such apps. The
 * constructor parses the file through PackageParser, and the whitelist checks and killBlackList
 * read the lists it built. getBlackListKillInstance creates the instance on its first call and
 * returns that same instance on every later call, whatever context is passed.
 */
package com.selrador.system.config;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.INetworkManagementService;
import android.os.ServiceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BlackListKill {

	private PackageParser mPackageParser;
	private Context mContext;
	private static BlackListKill blackListInstance = null;
	
	public static BlackListKill getBlackListKillInstance(Context context) {
		if (blackListInstance == null) {
			blackListInstance = new BlackListKill(context);
		}
		return blackListInstance;
	}
	
	
	public BlackListKill(Context context) {
		mPackageParser = new PackageParser();
		mContext = context;

		// If the file cannot be opened, is stays null and parseXml returns at once, leaving every
		// list empty; killBlackList then exempts only system apps, the focus package and the
		// built-in prefix.
		InputStream is = null;
		try {
			is = new FileInputStream(new File("/spd/config/processInfo.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPackageParser.parseXml(is);
	}
	

	/**
	 * Exact match against entries from audio tags, unlike the prefix matching in killBlackList.
	 */
	public boolean isAudioWhiteList(String pkname) {
		return mPackageParser.getWhitleAudioList().contains(pkname);
	}
	
	/**
	 * Exact match against entries from activity tags.
	 */
	public boolean isActivityWhiteList(String pkname) {
		return mPackageParser.getWhitleActivityList().contains(pkname);
	}
	
	/**
	 * Force-stops the package of every running non-system process, except processes whose name
	 * starts with the audio focus package, "com.selrador." or any configured name.
	 */
	public void killBlackList(String audioFocusPkg) {		
		List<String> pkNames = mPackageParser.getPkNames();
		
		Log.i("process", "pkNames:" + pkNames.size());
		// Candidates are collected first and stopped only after the scan, so the exemption checks
		// later in the same iteration can still take out a process just added.
		List<RunningAppProcessInfo> killLists = new ArrayList<RunningAppProcessInfo>();
		List<RunningAppProcessInfo> lists = ProcessManager.getRunningAppProcesses();
		for (RunningAppProcessInfo processInfo : lists) {
			// filter system app
			try {
				// Processes with no package are never added, which also keeps pkgList[0] valid in
				// the kill loop.
				if (processInfo.pkgList.length > 0) {
					Log.i("process", "processInfo:" + processInfo.pkgList[0] + " " + processInfo.pid + " " + processInfo.uid);
					// Looks up the first package of the process for user 0; if the lookup throws,
					// the process is not added, but the exemption checks below still run.
					PackageInfo packageInfo = ActivityThread.getPackageManager().getPackageInfo(processInfo.pkgList[0],
							PackageManager.GET_CONFIGURATIONS, 0);
					if (packageInfo != null && (packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0) {
						if (audioFocusPkg != null && processInfo.processName.startsWith(audioFocusPkg)) {
							Log.i("process", "skip audioFocus " + processInfo.processName);
						} else {
							// filter kill list
							killLists.add(processInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("process", e.getMessage(), e);
			}
			//remove SPD system package
			if(processInfo.processName.startsWith("com.selrador.")) {
				killLists.remove(processInfo);
				continue;
			}
			
			//remove white list from black lists
			for (String pkName : pkNames) {
				// Prefix match, so an entry "com.example" also exempts "com.example:remote" and
				// "com.example.other".
				if (processInfo.processName.startsWith(pkName)) {
					killLists.remove(processInfo);
					break;
				}
			}
		}
		for (RunningAppProcessInfo processInfo : killLists) {
			// forceStopPackage stops the whole package, so every process of it goes, and a package
			// with several listed processes is force-stopped once per process.
			ProcessManager.killProcess(processInfo.pkgList[0], mContext);
			Log.i("process", "kill process:" + processInfo.processName);
		}
	}

	/**
	 * Puts each distinct uid of non-system apps holding INTERNET on the metered-network deny list
	 * when enable is true, and takes it off when false; does nothing when the service is
	 * unavailable.
	 */
	public void enableNetWorkSaveMode(boolean enable) {
		PackageManager pm = mContext.getPackageManager();
		INetworkManagementService mNwService = INetworkManagementService.Stub.asInterface(ServiceManager.getService("network_management"));
		if(null != mNwService) {
			List<Integer> net_list_id = new ArrayList<Integer>();
			List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for(ApplicationInfo applicationInfo : installedApplications) {
				// Only apps that are granted INTERNET and lack FLAG_SYSTEM are collected; system
				// apps keep their network access.
				if (applicationInfo != null
						&& PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.INTERNET", applicationInfo.packageName)
						&& (applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0) {
					Log.i("process","has network access" + applicationInfo.packageName + " uid=" + applicationInfo.uid);
					// Apps that share a uid add it only once, so each uid is updated a single
					// time.
					if (!net_list_id.contains(applicationInfo.uid)) {
						net_list_id.add(applicationInfo.uid);
					}
				}
			}
			for(Integer net_blk_id : net_list_id){
				// A failure for one uid is logged and the loop moves on, so the remaining uids are
				// still updated.
				try{
					mNwService.setUidOnMeteredNetworkDenylist(net_blk_id, enable);
					Log.i("process","has network access disabled :uid =" + net_blk_id);
				}catch(Exception e){
					Log.i("process","has network access disable failed: uid=" + net_blk_id);
				}
			}
		}				
	}
}
