// Stand-in for the support library's NotificationCompat (support-v4 is served only as AARs), under
// the obfuscated names the code calls: its builder builds a real android.app.Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Each Builder method forwards one value to a platform Notification.Builder and returns this, and
 * a() builds the notification. BigTextStyle keeps its text until setStyle turns it into a platform
 * style. A String argument picks a(String), the group, over a(CharSequence), the title.
 */
public class NotificationCompat {

	public abstract static class Style {
		abstract Notification.Style build();
	}

	public static class BigTextStyle extends Style {
		private CharSequence bigText;

		/** bigText */
		public BigTextStyle a(CharSequence text) {
			bigText = text;
			return this;
		}

		@Override
		Notification.Style build() {
			return new Notification.BigTextStyle().bigText(bigText);
		}
	}

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		/** setContentTitle */
		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** setContentText */
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** setTicker */
		public Builder c(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		/** setGroup */
		public Builder a(String group) {
			builder.setGroup(group);
			return this;
		}

		/** setAutoCancel */
		public Builder a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** setContentIntent */
		public Builder a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** setWhen */
		public Builder a(long when) {
			builder.setWhen(when);
			return this;
		}

		/** setStyle */
		public Builder a(Style style) {
			builder.setStyle(style.build());
			return this;
		}

		/** setSmallIcon */
		public Builder a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** setLargeIcon */
		public Builder a(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		/** setSound */
		public Builder a(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		/** addExtras */
		public Builder a(Bundle extras) {
			builder.addExtras(extras);
			return this;
		}

		/** build */
		public Notification a() {
			return builder.build();
		}
	}
}
