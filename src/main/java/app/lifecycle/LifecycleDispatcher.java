/*
 * Offers a static notify method for each of the nine LifecycleListener callbacks. Every body is
 * empty, so no method calls into the listener or reads it, and passing null has no effect.
 */
package app.lifecycle;

// Default no-op hooks for each LifecycleListener callback.
public abstract class LifecycleDispatcher {
   public static void notifyCreate(LifecycleListener listener) {
   }

   public static void notifyStart(LifecycleListener listener) {
   }

   public static void notifyResume(LifecycleListener listener) {
   }

   public static void notifyPause(LifecycleListener listener) {
   }

   public static void notifyStop(LifecycleListener listener) {
   }

   public static void notifyDestroy(LifecycleListener listener) {
   }

   public static void notifyRestart(LifecycleListener listener) {
   }

   public static void notifyWindowFocus(LifecycleListener listener) {
   }

   public static void notifyBackPressed(LifecycleListener listener) {
   }
}
