/*
 * Empty subclass: every behaviour is inherited from AbstractWhatsOnActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.tvguide;

import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;

public class WhatsOnActivity extends AbstractWhatsOnActivity {
}
