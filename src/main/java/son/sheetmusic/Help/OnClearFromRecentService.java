package son.sheetmusic.Help;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

/**
 * Started by Sheet_Music_Detail. When the user swipes the app away from the recent tasks, it
 * removes the player notification (id 1, posted by CreateNotification) and stops itself.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManagerCompat.from(this).cancel(1);
        stopSelf();
    }
}
