/*
 * Empty subclass: every behaviour is inherited from AbstractMoviesActivity, unchanged.
 */
package usa.jersey.tvlistings.activities.tvguide;

import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;

public class MoviesActivity extends AbstractMoviesActivity {
}
