// Stand-in for the attribution SDK: reports are logged under the tag "Attribution". The callback gets
// only what the device knows of the install, {installer=<package>}, later on the main looper; with
// no installing package known it is not called.
package attribution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class Attribution {
    private static void log(String line) { Log.i("Attribution", line); }

    public static void init(Context context, AttributionConfig config) {
        PackageManager pm = context.getPackageManager();
        String installer = null, name = context.getPackageName();
        try {
            installer = Build.VERSION.SDK_INT >= 30
                    ? pm.getInstallSourceInfo(name).getInstallingPackageName() : pm.getInstallerPackageName(name);
        } catch (Exception e) { // not known to the package manager
        }
        log("init apiKey=" + config.apiKey + " installer=" + installer);
        if (installer == null || config.callback == null) return;
        Map<String, Object> info = Map.of("installer", installer);
        new Handler(Looper.getMainLooper()).post(() -> config.callback.onAttribution(info));
    }

    public static void event(String name) { log("event " + name); }
    public static void adRevenue(AdRevenueData data) { log("adRevenue " + data); }
    public static void revenue(String currency, double amount) { log("revenue " + currency + " " + amount); }

    public static void revenueWithPurchase(String currency, double amount, Object purchase) {
        log("revenue " + currency + " " + amount + " purchase=" + purchase);
    }
}
