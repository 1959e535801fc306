/*
 * Draws a code string in bold dark gray onto a 100x40 white bitmap and crosses it with one light
 * gray line.
 */
package com.melreria.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图片工具
 */
public class ToolPicture {

	private static final int WIDTH = 100;
	private static final int HEIGHT = 40;

	/**
	 * 把验证码画在一张小图上
	 */
	public static Bitmap makeValidateCode(String code) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(HEIGHT * 0.7f);
		paint.setFakeBoldText(true);
		// The width is split into length+1 steps; for example, a 4-character code gives a step of
		// 20, so the characters start at x = 10, 30, 50 and 70.
		float step = (float) WIDTH / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			// The baseline sits at 30 px, three quarters of the height, and the text is 28 px
			// tall.
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), HEIGHT * 0.75f, paint);
		}
		paint.setColor(Color.LTGRAY);
		// The line is drawn after the text so it lies over it, running from y=12 at the left edge
		// to y=24 at the right.
		canvas.drawLine(0, HEIGHT * 0.3f, WIDTH, HEIGHT * 0.6f, paint);
		return bitmap;
	}
}
