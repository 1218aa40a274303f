/*
 * Empty subclass: every behaviour is inherited from AbstractSettingsActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.settings;

import se.calronor.tvapp.core.activities.settings.AbstractSettingsActivity;

public class SettingsActivity extends AbstractSettingsActivity {
}
