package com_.bowerusa.spark.everlastSmartFit.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/**
	 * Does nothing for a null file. Missing parent directories are created first. If the file
	 * cannot be opened, the stack trace is printed and nothing is written. The stream is always
	 * flushed and closed once it was opened.
	 */
	public static void shoot(Activity a, File file) {
		if (file != null) {
			if ( ! file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}	
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				if (null != fos) {
					ScreenShot.takeScreenShot(a).compress(Bitmap.CompressFormat.PNG, 100, fos);                
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if ( fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}	
			}
		}
	}
	
	/**
	 * Crops the status bar off the top. If the window is 1080x1920 and the visible frame starts
	 * at 72, the result is 1080x1848, taken from row 72 down. The crop is made before the drawing
	 * cache is destroyed.
	 */
	private static Bitmap takeScreenShot(Activity activity) {
		// 获取状态栏高度
		View v1 = activity.getWindow().getDecorView();
		v1.setDrawingCacheEnabled(true);
		v1.buildDrawingCache();
		Bitmap bmp = v1.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// The window's own size, which is smaller than the display's in split screen.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// 去掉状态栏
		Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		v1.destroyDrawingCache();
		return bmp2;
	}
}
