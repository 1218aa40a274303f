/*
 * Holds a set of excluded ids and persists it as one comma-separated preference string under
 * prefsKey, which each subclass sets. exclude and include change the set and save it at once,
 * while loadState replaces the whole set from preferences and marks the filter as loaded.
 */
package se.calronor.tvapp.core.data.filters;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;

public abstract class AbstractFilter {

  public HashSet<String> filtered = new HashSet<String>();
  private boolean filterLoaded = false;

  /**
   * Set by each subclass singleton when it is created. Every load and save uses it as the
   * preference key.
   */
  String prefsKey = "";

  public boolean isInFilter(String channelId) {
    return filtered.contains(channelId);
  }

  public void exclude(Activity context, String channelId) {
    filtered.add(channelId);
    saveState(context);
  }

  public void include(Activity context, String channelId) {
    filtered.remove(channelId);
    saveState(context);
  }

  public boolean isFilterLoaded() {
    return filterLoaded;
  }

  public void loadState(Activity context) {

    Logger.d("Loading filter");
    long start = System.currentTimeMillis();

    String filteredRaw = ApplicationSettings.getPrefsValue(context, prefsKey, "");

    filtered.clear();

    // Splitting an empty string yields one empty element, which would otherwise enter the set as
    // an id.
    if (!filteredRaw.equals("")) {
      filtered.addAll(Arrays.asList(filteredRaw.split(",")));
    }
    filterLoaded = true;

    long elapsed = System.currentTimeMillis() - start;

    Logger.v("Loading of filtered channels took " + elapsed + " ms");
  }

  public void saveState(Activity context) {

    StringBuilder propertyValue = new StringBuilder();

    for (String channelId : filtered) {
      propertyValue.append(channelId);
      propertyValue.append(",");
    }

    // Drops the trailing comma, so ids a and b save as "a,b" in HashSet iteration order. An empty
    // set saves an empty string.
    if (propertyValue.length() > 0) {
      propertyValue.deleteCharAt(propertyValue.length() - 1);
    }

    ApplicationSettings.savePrefsValue(context, prefsKey, propertyValue.toString());
  }

  /**
   * Default returns the input unchanged; GenreFilter overrides this to map genre names to ids.
   */
  public String translate(String input, int section) {
    return input;
  }

}
