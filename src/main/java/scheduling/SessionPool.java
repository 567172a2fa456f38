/*
 * Pairs one clock with one scheduler in public final fields set once by the constructor.
 */
package scheduling;

public final class SessionPool {
   public final SessionClock clock;
   public final SessionScheduler scheduler;

   public SessionPool(SessionClock clock, SessionScheduler scheduler) {
      this.clock = clock;
      this.scheduler = scheduler;
   }
}
