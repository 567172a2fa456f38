/*
 * Declares nine callbacks for lifecycle stages, window focus changes and back presses.
 */
package app.lifecycle;

public interface LifecycleListener {
   void onCreate();

   void onStart();

   void onResume();

   void onPause();

   void onStop();

   void onDestroy();

   void onRestart();

   void onBackPressed();

   void onWindowFocusChanged();
}
