/*
 * Empty subclass: every behaviour is inherited from AbstractLaunchActivity, unchanged.
 */
package usa.jersey.tvlistings.activities;

import se.calronor.tvapp.core.activities.AbstractLaunchActivity;

public class LaunchActivity extends AbstractLaunchActivity {
}
