// Stand-in for the tracking SDK: init tells the callback later on the main looper: null when key and
// secret are given, else an error naming the fault. Logged under the tag "Tracking".
package tracking;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class TrackingSdk {
    public enum ErrorCode { MISSING_KEY, MISSING_SECRET }

    public interface InitCallback {
        void onInitialized(InitError error);
    }

    public static class InitError {
        private final ErrorCode code;

        InitError(ErrorCode code) { this.code = code; }
        public ErrorCode getCode() { return code; }
    }

    public static void init(Application app, String key, String secret, InitCallback callback) {
        InitError error = TextUtils.isEmpty(key) ? new InitError(ErrorCode.MISSING_KEY)
                : TextUtils.isEmpty(secret) ? new InitError(ErrorCode.MISSING_SECRET) : null;
        Log.i("Tracking", "init " + app.getPackageName() + " " + (error == null ? "ok" : error.code));
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitialized(error));
    }
}
