/*
 * Empty subclass: every behaviour is inherited from AbstractSportsActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.tvguide;

import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;

public class SportsActivity extends AbstractSportsActivity {
}
