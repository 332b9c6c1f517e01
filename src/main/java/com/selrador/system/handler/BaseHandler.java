/*
 * Default handler with empty data, command and boot callbacks, plus the public type tag and finish
 * listener that subclasses set.
 */
package com.selrador.system.handler;

import android.os.Message;

public class BaseHandler implements IHandlerInterface {

	public Integer type;
	public IHandlerFinishedListener mFinishedListener;	
	
	public void handlerData(byte[] value)
	{
	
	}
	
	public void handlerCmd(Message msg)
	{
		
	}

	@Override
	public void onBootComplete() {
		
	}
}
