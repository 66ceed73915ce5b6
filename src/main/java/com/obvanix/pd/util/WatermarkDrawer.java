/*
 * Copies a bitmap and draws three text lines on it. The first text is centered at one third of the
 * height plus 40, and the second is centered at half the height plus 20. A bracketed role name is
 * drawn in red at a fixed spot. Image size and text widths are kept in fields so the positioning
 * helpers can set textX and textY; each width must be measured before its helper runs.
 */
package com.obvanix.pd.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class WatermarkDrawer {

	private int textX;

	private int textY;
	
	private int imageWidth;
	
	private int imageHeight;
	
	private int firstTextWidth;
	
	private int secondTextWidth;
	
	private int maxTextWidth = 225;

	private void positionFirstText() {
		
		// Halving with integer division centers the text, e.g. a 1080-wide image and 400-wide text
		// give x = 540 - 200 = 340.
		textX = (imageWidth) / 2 - firstTextWidth / 2;
		
		textY = imageHeight / 3 + 40;
	}

	private void positionSecondText() {
		
		textX = (imageWidth) / 2 - secondTextWidth / 2;
		
		textY = 20 + imageHeight / 2;
	}

	/**
	 * 添加水印
	 *
	 * @param name
	 *            第一行文字
	 * @param icon
	 *            截图
	 * @param times
	 *            第二行文字
	 * @param roleName
	 *            角色名
	 * @return 添加完水印的图片
	 */
	public Bitmap addWatermark(String name, Bitmap icon,
			String times, String roleName) {

		imageWidth = icon.getWidth();
		
		imageHeight = icon.getHeight();
		
		// RGB_565 has no alpha, so any transparency in the icon is lost in the copy.
		Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.RGB_565);

		Canvas cv = new Canvas(newBitmap);

		Paint paint = new Paint();

		paint.setDither(true);
		paint.setFilterBitmap(true);

		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());

		Rect dst = new Rect(0, 0, imageWidth, imageHeight);

		cv.drawBitmap(icon, src, dst, paint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		textPaint.setTextSize(50f);

		Rect tempRect = new Rect();

		textPaint.getTextBounds(name, 0, name.length(), tempRect);

		firstTextWidth = tempRect.width();
		
		positionFirstText();
		
		cv.drawText(name, textX, textY, textPaint);

		tempRect = new Rect();

		textPaint.getTextBounds(times, 0, times.length(), tempRect);

		secondTextWidth = tempRect.width();
		
		positionSecondText();
		
		cv.drawText(times, textX, textY, textPaint);

		tempRect = new Rect();

		StringBuilder builder = new StringBuilder();

		builder.append("[").append(roleName).append("]");

		String rolename = builder.toString();
		textPaint.getTextBounds(rolename, 0, rolename.length(), tempRect);

		Float scaleX = 1f;
		
		// 缩小横向比例直到角色名宽度小于上限
		while (tempRect.width() >= maxTextWidth) {
			
			scaleX *= 0.8f;
			
			textPaint.setTextScaleX(scaleX);
			
			textPaint.getTextBounds(rolename, 0, rolename.length(), tempRect);
		}
		
		textPaint.setColor(Color.RED);
		
		cv.drawText(builder.toString(), 65, 650, textPaint);
		
		cv.save(Canvas.ALL_SAVE_FLAG);

		cv.restore();
		
		return newBitmap;

	}

}
