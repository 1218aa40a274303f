/*
 * Single shared filter whose excluded ids persist under the prefs_filtered_channels key, created
 * on the first getInstance call.
 */
package se.calronor.tvapp.core.data.filters;

public class ChannelFilter extends AbstractFilter {

  private static ChannelFilter instance = null;

  public static ChannelFilter getInstance() {
    if (instance == null) {
      instance = new ChannelFilter();
      instance.prefsKey = "prefs_filtered_channels";
    }
    return instance;
  }

  private ChannelFilter() {};

}
