/*
 * Empty subclass: every behaviour is inherited from AbstractSelectChannelsActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.settings;

import se.calronor.tvapp.core.activities.settings.AbstractSelectChannelsActivity;

public class SelectChannelsActivity extends AbstractSelectChannelsActivity {
}
