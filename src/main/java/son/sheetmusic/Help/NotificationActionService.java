package son.sheetmusic.Help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media notification's buttons (actionreplay, actionprevious, actionplay,
 * actionnext) and passes the action on as a "TRACKS_TRACKS" broadcast with the extra
 * "actionname", which Sheet_Music_Detail listens for. The broadcast is limited to this app's
 * package.
 */
public class NotificationActionService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("TRACKS_TRACKS")
                .setPackage(context.getPackageName())
                .putExtra("actionname", intent.getAction()));
    }
}
