/*
 * Provides a full-screen transparent overlay window that BkLightControl shows and hides. The
 * constructor builds the layout and its params, and showWindow and hideWindow add or remove the
 * layout through WindowManager. Tapping the overlay removes it and sends a system command to
 * SpdService. The WindowManager and screen size are static: the first instance fetches them from
 * its context's default display, and later instances reuse them.
 */
package com.selrador.system.power;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selrador.system.service.SpdService;

public class BlackWindow implements View.OnClickListener {
	private static final String TAG = "SpdService-BlackWindow";

	private static WindowManager m_window_manager;
	private static int m_window_width, m_window_height;

	private FrameLayout m_window_root_layout;
	private WindowManager.LayoutParams m_window_para;
	/**
	 * Guards addView and removeView, so repeated calls don't add the view twice or remove one that
	 * isn't attached.
	 */
	private boolean m_is_window_show_flag = false;
	protected Context m_context;

	public BlackWindow(Context context) {
		this.m_context = context;
		if (m_window_manager == null) {
			m_window_manager = (WindowManager) m_context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = m_window_manager.getDefaultDisplay();
			Point p = new Point();
			display.getRealSize(p);
			m_window_width = p.x;
			m_window_height = p.y;
		}
		// The type and flags passed as 0 here are overwritten on the following lines.
		m_window_para = new WindowManager.LayoutParams(m_window_width,
				m_window_height, 0, 0, PixelFormat.TRANSLUCENT);
		m_window_para.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		m_window_para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		m_window_para.gravity = Gravity.TOP;
		m_window_root_layout = new FrameLayout(context);
		m_window_root_layout.setBackgroundColor(Color.TRANSPARENT);
		m_window_root_layout.setOnClickListener(this);
	}

	public void showWindow() {
		Log.d(TAG, "showWindow: ");
		if (!m_is_window_show_flag) {
			m_is_window_show_flag = true;
			m_window_manager.addView(m_window_root_layout, m_window_para);
		}
	}

	public void hideWindow() {
		Log.d(TAG, "hideWindow: ");
		if (m_is_window_show_flag) {
			m_is_window_show_flag = false;
			m_window_manager.removeView(m_window_root_layout);
		}
	}

	@Override
	public void onClick(View v){
		Log.d(TAG, "onClick: ");
		try {
			// Hides first, so the overlay is gone even if the command call throws; any exception
			// is dropped.
			hideWindow();
			SpdService.getInstance().setSystemCmd(3, 0, 0);
		}catch (Exception e){

		}
	}
}
