/*
 * Process-wide cache of channel icon bitmaps decoded from the app's assets, keyed by asset path
 * and shared by all adapters; a null path returns null.
 */
package se.calronor.tvapp.core.listadapters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ImageCache {
	private static HashMap<String,Bitmap> icons = new HashMap<String, Bitmap>(700,0.5f); //the channel images
	
	public static Bitmap getIcon(String iconUrl, AssetManager assetManager) {
		Bitmap icon = null;
		
		if (iconUrl != null) {
			// check if the icon is cached
			if (icons.containsKey(iconUrl))
				icon = icons.get(iconUrl);
			else {
				try (InputStream istr = assetManager.open(iconUrl)) {
					icon = BitmapFactory.decodeStream(istr);
					icons.put(iconUrl, icon);
				} catch (IOException e) {
					// A missing asset is cached as null, and containsKey then returns that null
					// without reopening the asset; other failures are not cached and are retried
					// on the next call.
					icons.put(iconUrl, null);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return icon;
	}
}
