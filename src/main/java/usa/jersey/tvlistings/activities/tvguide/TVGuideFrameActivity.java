/*
 * Empty subclass: every behaviour is inherited from AbstractTVGuideFrameActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.tvguide;

import se.calronor.tvapp.core.activities.tvguide.AbstractTVGuideFrameActivity;

public class TVGuideFrameActivity extends AbstractTVGuideFrameActivity {
}
