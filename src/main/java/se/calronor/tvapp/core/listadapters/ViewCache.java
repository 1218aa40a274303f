/*
 * Memoizes findViewById lookups for one inflated row, keyed by view id.
 */
package se.calronor.tvapp.core.listadapters;

import android.view.View;

import java.util.HashMap;

class ViewCache {
	private View base;
	private HashMap<Integer, View> cachedViews = new HashMap<Integer, View>();
	
	
	public ViewCache(View baseView){
		this.base = baseView;
	}

	
	public View getById(Integer viewId) {
		// Tests containsKey, not null, so a missing view is cached as null and searched for only
		// once.
		if (!cachedViews.containsKey(viewId)) {
			View cached = base.findViewById(viewId);
			cachedViews.put(viewId, cached);
		}
		return cachedViews.get(viewId);
	}

}
