/*
 * Handler contract for raw byte frames, command messages and a boot signal, plus a listener that
 * reports results by type.
 */
package com.selrador.system.handler;

import android.os.Message;

public interface IHandlerInterface {
	
	interface IHandlerFinishedListener {
		void notifyHandlerFinished(int type,int what,Object obj);
	}
	void handlerData(byte[] value);
	
	void handlerCmd(Message msg);
	
	void onBootComplete();
}
