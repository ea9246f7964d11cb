/*
 * Holds shared message texts, the service-type and sex lookup tables, phone-number checking, round
 * and rounded-corner bitmaps, and a rewrite of JSON nulls into empty strings.
 */
package com.jalrifen.sddj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Toast;

/**
 * 描述：公用的常量与工具方法
 */
public class Util {
	public static final String NET_FAILMSG = "请确保网络通畅";
	/** 默认的服务热线 */
	public static final String TELNUMBER = "0516-86001234";
	/** 登录成功的广播 */
	public static final String LOGINSUCCESS = "com.jalrifen.sddj.loginsuccess";

	public static final String[] sex = { "男", "女" };
	/**
	 * Parallel to sex: the value at each index is the id of the label at the same index.
	 */
	public static final String[] sexid = { "1", "2" };

	/** 服务类型，与 itemsId 同一下标 */
	public static final String[] items = { "月嫂", "育婴师", "护理", "钟点工", "保洁", "保姆", "教育", "生活" };
	public static final String[] itemsId = { "1", "2", "3", "4", "5", "6", "7", "8" };

	public static void showMsg(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showNullMsg(Context con) {
		showMsg(con, "暂无数据");
	}

	public static void showHaveNothing(Context con) {
		showMsg(con, "没有更多了");
	}

	public static void showFaildNETmsg(Context con) {
		showMsg(con, "获取数据失败，" + NET_FAILMSG);
	}

	/** 11位大陆手机号码 */
	public static boolean isPhone(String tel) {
		// matches needs the whole string to fit: a 1, then 3 to 9, then nine more digits.
		// "13800000001" passes, "12800000000" fails on its second digit, "1380000" is too short,
		// and null gives false.
		return tel != null && tel.matches("1[3-9]\\d{9}");
	}

	public static String getServiceId(String name) {
		int i = getServiceNum(name);
		// Finds the name's index, then the id at that index; "护理" is at index 2 and gives "3", and
		// an unknown name gives "".
		return i < 0 ? "" : itemsId[i];
	}

	public static String getServiceName(String id) {
		for (int i = 0; i < itemsId.length; i++) {
			if (itemsId[i].equals(id)) {
				return items[i];
			}
		}
		return "";
	}

	/** 服务类型在 items 中的下标，没有时为-1 */
	public static int getServiceNum(String name) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** 圆形图片 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		// Crops the centred square of the picture. For 200x100 the size is 100, left is 50 and top
		// is 0. The circle is drawn first, so with SRC_IN the picture shows only inside it.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return out;
	}

	/** 圆角图片，radius 为圆角半径 */
	public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The radius is an eighth of the shorter side; a 160x120 picture gets 15.
		return getRoundBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8);
	}

	/** 将返回数据中的 JSON null 换成空字符串 */
	public static String checkResult(String result) {
		// Replaces only a null that follows a colon, an opening bracket or a comma and comes
		// before a comma or a closing brace or bracket, so {"a":null} becomes {"a":""} and
		// [null,1] becomes ["",1].
		return result.replaceAll("(?<=[:\\[,])\\s*null\\s*(?=[,}\\]])", "\"\"");
	}
}
