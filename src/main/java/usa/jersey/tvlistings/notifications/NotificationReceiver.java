/*
 * Empty subclass: every behaviour is inherited from AbstractNotificationReceiver, unchanged.
 */
package usa.jersey.tvlistings.notifications;

import se.calronor.tvapp.core.notifications.AbstractNotificationReceiver;

public class NotificationReceiver extends AbstractNotificationReceiver {
}
