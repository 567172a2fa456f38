package scheduling;

public final class SessionScheduler {
   public static final SessionScheduler INSTANCE = new SessionScheduler();

   /**
    * Each call gives a new scheduler for a new pool.
    */
   public SessionScheduler create() {
      return new SessionScheduler();
   }
}
