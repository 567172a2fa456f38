// Stand-in for the ANR watchdog library's ANRError: its stack trace is the main thread's at the hang.
package anr;

import android.os.Looper;

public class ANRError extends Error {
    ANRError() {
        super("Application Not Responding");
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
