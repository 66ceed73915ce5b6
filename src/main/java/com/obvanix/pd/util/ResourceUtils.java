/*
 * Looks up resource ids by name at run time in the app's own package, using the package name and
 * Resources cached by init. Every getter needs init called first or it throws
 * NullPointerException. It also decodes raw resources into bitmaps.
 */
package com.obvanix.pd.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

	private static String packageName;

	private static Resources resources;

	public static int getAnimId(String name) {

		// getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
		// rather than an exception.
		return resources.getIdentifier(name, "anim", packageName);
	}

	public static int getDimenId(String name) {

		return resources.getIdentifier(name, "dimen", packageName);
	}

	public static int getDrawableId(String name) {

		return resources.getIdentifier(name, "drawable", packageName);
	}

	public static int getIdId(String name) {

		return resources.getIdentifier(name, "id", packageName);

	}

	public static int getLayoutId(String name) {

		return resources.getIdentifier(name, "layout", packageName);
	}

	public static int getStringId(String name) {

		return resources.getIdentifier(name, "string", packageName);

	}

	public static int getStyleId(String name) {

		return resources.getIdentifier(name, "style", packageName);

	}

	public static Bitmap decodeBitmap(Context context, int id) {

		BitmapFactory.Options opt = new BitmapFactory.Options();

		// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		opt.inPurgeable = true;

		opt.inInputShareable = true;

		try (InputStream is = context.getResources().openRawResource(id)) {

			return BitmapFactory.decodeStream(is, null, opt);
		} catch (IOException e) {

			// Null here means closing the stream failed; decodeStream itself can also return null
			// for undecodable data.
			return null;
		}

	}

	public static void init(Context context) {

		packageName = context.getApplicationContext().getPackageName();

		resources = context.getApplicationContext().getResources();
	}

}
