/*
 * Builds and posts the one media-style playback notification for a track, with Replay, Previous,
 * Play and Next buttons whose taps go as broadcasts to NotificationActionService. The caller
 * passes the play button's drawable, the track position, the size and a replay flag, and calls
 * again whenever any of these change. Each call rebuilds the notification and posts it under the
 * same id, replacing the one shown. The built Notification and a single MediaSessionCompat are
 * kept in static fields; the session is made on the first call and reused after that. Tapping the
 * body of the notification opens Sheet_Music_Detail.
 */
package son.sheetmusic.Help;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import son.sheetmusic.R;
import son.sheetmusic.Serializable.Track;
import son.sheetmusic.Sheet_Music_Detail;

public class CreateNotification {
    public static final String CHANNEL_ID = "channel1";
    public static final String ACTION_PREVIOUS = "actionprevious";
    public static final String ACTION_PLAY = "actionplay";
    public static final String ACTION_NEXT = "actionnext";
    public static final String ACTION_REPLAY = "actionreplay";
    /**
     * Holds the last notification built; each call overwrites it.
     */
    public static Notification notification;
    public static MediaSessionCompat mediaSessionCompat;

    public static void CreateNotification(Context context, Track track, int playbutton, int pos, int size, int replay) {
        // Every API level from Lollipop (the app's lowest) builds the notification; Sheet_Music_Detail
        // creates its channel from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            // One media session, made once, serves every refresh of the notification.
            if (mediaSessionCompat == null) {
                // Built on the application context rather than the caller's, and set active before
                // its token is handed to the media style.
                mediaSessionCompat = new MediaSessionCompat(context.getApplicationContext(), "tag");
                mediaSessionCompat.setActive(true);
            }

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), track.getImage());
            // Request codes 1 to 4 and distinct actions keep the four broadcasts apart;
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of making a new one.
            PendingIntent pendingIntentReplay = PendingIntent.getBroadcast(context, 1, new Intent(context, NotificationActionService.class)
                    .setAction(ACTION_REPLAY), PendingIntent.FLAG_UPDATE_CURRENT);
            int icon_replay = 0;
            // A replay value of 0 shows the replay-off icon, and any other value shows replay-on.
            if (replay == 0) {
                icon_replay = R.drawable.ic_replay_off;
            } else {
                icon_replay = R.drawable.ic_replay_on;
            }
            // no previous button on the first track
            PendingIntent pendingIntentPrevious = null;
            int drw_previous = 0;
            // At pos 0 the Previous action is still added, with icon 0 and no intent, so the
            // action indices stay fixed.
            if (pos == 0) {
                pendingIntentPrevious = null;
                drw_previous = 0;
            } else {
                pendingIntentPrevious = PendingIntent.getBroadcast(context, 2, new Intent(context, NotificationActionService.class)
                        .setAction(ACTION_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
                drw_previous = R.drawable.ic_skip_previous_24;
            }

            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 3, new Intent(context, NotificationActionService.class)
                    .setAction(ACTION_PLAY), PendingIntent.FLAG_UPDATE_CURRENT);
            // no next button on the last track
            int drw_next;
            PendingIntent pendingIntentNext;
            // Next is hidden only when pos equals the size passed in; for example pos 4 with size
            // 4 hides it, while pos 3 with size 4 shows it.
            if (pos == size) {
                pendingIntentNext = null;
                drw_next = 0;
            } else {
                pendingIntentNext = PendingIntent.getBroadcast(context, 4,
                        new Intent(context, NotificationActionService.class)
                                .setAction(ACTION_NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
                drw_next = R.drawable.ic_skip_next_black24;
            }
            Intent intent1 = new Intent(context, Sheet_Music_Detail.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing Sheet_Music_Detail forward instead of
            // stacking a new instance.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0);

            // Actions are added in fixed order, Replay 0, Previous 1, Play 2, Next 3, and the
            // compact view shows 1, 2 and 3, so adding or removing an action changes what appears
            // there; setOnlyAlertOnce keeps each refresh silent.
            notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_music_note)
                    .setContentTitle(track.getTitle())
                    .setContentText(track.getArtist())
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .addAction(icon_replay, "Replay", pendingIntentReplay)
                    .addAction(drw_previous, "Previous", pendingIntentPrevious)
                    .addAction(playbutton, "Play", pendingIntentPlay)
                    .addAction(drw_next, "Next", pendingIntentNext)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(1, 2, 3)
                            .setMediaSession(mediaSessionCompat.getSessionToken())
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(icon)
                    .build();
            // The id is fixed at 1, so each call replaces the notification already shown instead
            // of adding another.
            notificationManagerCompat.notify(1, notification);
        }
    }
}
