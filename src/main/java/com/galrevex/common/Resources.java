/*
 * Loads a Drawable from a file bundled as a class-loader resource in the fixed
 * com/galrevex/common/resources/ folder.
 */
package com.galrevex.common;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class Resources {
	public static Drawable getDrawable(Class<?> c, String local_file){
		String path = "com/galrevex/common/resources/"+local_file;
		try (InputStream is = c.getClassLoader().getResourceAsStream(path)) {
			return Drawable.createFromStream(is, path);
		}
		catch (IOException e) {
			return null;
		}
	}
}
