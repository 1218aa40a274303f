/*
 * Empty subclass: every behaviour is inherited from AbstractSelectProviderActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.settings;

import se.calronor.tvapp.core.activities.settings.AbstractSelectProviderActivity;

public class SelectProviderActivity extends AbstractSelectProviderActivity {
}
