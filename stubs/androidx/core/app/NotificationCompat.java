// Stand-in for androidx NotificationCompat and its Builder (members partly obfuscated): builds a framework Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		/** setSmallIcon */
		public Builder e(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** setContentTitle */
		public Builder c(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** setContentText */
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** setGroup */
		public Builder b(String groupKey) {
			builder.setGroup(groupKey);
			return this;
		}

		/** setChannelId */
		public Builder a(String channelId) {
			builder.setChannelId(channelId);
			return this;
		}

		/** setContentIntent */
		public Builder a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** setAutoCancel */
		public Builder a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** setBadgeIconType */
		public Builder a(int icon) {
			builder.setBadgeIconType(icon);
			return this;
		}

		/** setDefaults */
		public Builder c(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		/** setPriority */
		public Builder d(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setVibrate(long[] pattern) {
			builder.setVibrate(pattern);
			return this;
		}

		/** build */
		public Notification a() {
			return builder.build();
		}
	}
}
