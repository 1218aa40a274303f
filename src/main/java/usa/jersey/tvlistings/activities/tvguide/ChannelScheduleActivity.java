/*
 * Empty subclass: every behaviour is inherited from AbstractChannelScheduleActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.tvguide;

import se.calronor.tvapp.core.activities.tvguide.AbstractChannelScheduleActivity;

public class ChannelScheduleActivity extends AbstractChannelScheduleActivity {
}
