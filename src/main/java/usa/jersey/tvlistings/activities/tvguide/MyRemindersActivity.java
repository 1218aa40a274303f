/*
 * Empty subclass: every behaviour is inherited from AbstractMyRemindersActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.tvguide;

import se.calronor.tvapp.core.activities.tvguide.AbstractMyRemindersActivity;

public class MyRemindersActivity extends AbstractMyRemindersActivity {
}
