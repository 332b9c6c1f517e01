/*
 * Stores the finish listener and the AI type tag; every callback is an inherited empty one.
 */
package com.selrador.system.handler;

import com.selrador.system.utils.UtilData;

public class AiHandler extends BaseHandler {
	
	public AiHandler(IHandlerFinishedListener listener) {
		mFinishedListener = listener;
		type = UtilData.AI_HANDLER;
	}
}
