// Stand-in for the ANR watchdog library: a daemon thread posts a tick to the main looper and, when a
// tick has not run within 5 s, reports one ANRError (the main thread's stack) for that hang.
package anr;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ANRWatchDog extends Thread {
    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    private final Application app = ActivityThread.currentApplication();
    private ANRListener listener;
    private volatile boolean ticked = true;

    public ANRWatchDog() {
        super("ANRWatchDog");
        setDaemon(true);
    }

    public ANRWatchDog setANRListener(ANRListener listener) { this.listener = listener; return this; }
    public ANRWatchDog configure() { return this; }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        boolean reported = false;
        while (ActivityThread.currentApplication() == app) { // ends with its app (a test's, in Robolectric)
            if (ticked) {
                ticked = reported = false;
                main.post(() -> ticked = true);
            }
            try {
                sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            if (!ticked && !reported && listener != null) {
                reported = true;
                Log.w("ANRWatchDog", "main thread blocked for 5000 ms");
                listener.onAppNotResponding(new ANRError());
            }
        }
    }
}
