/*
 * Stand-in for android.support.v7.a.n, the obfuscated name under which the app's code sees the
 * support library's NotificationCompat. Its builder a_2 hands each call on to the real
 * NotificationCompat.Builder of support-compat 28.0.0.
 */
package android.support.v7.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class n {

    public static class a_2 {
        private final NotificationCompat.Builder builder;

        public a_2(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        /** Title. */
        public a_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public a_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Small icon. */
        public a_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public a_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Time shown. */
        public a_2 a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Sound. */
        public a_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Auto cancel. */
        public a_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Content intent. */
        public a_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Vibration pattern. */
        public a_2 a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
