/*
 * Creates a Session for a given Environment, giving each call its own new SessionPool built from a
 * fresh SessionClock and the result of SessionScheduler.INSTANCE.create().
 */
package app.factory;

import environment.Environment;
import scheduling.SessionClock;
import scheduling.SessionPool;
import scheduling.SessionScheduler;
import session.Session;

public abstract class ServiceFactory {
   public static final Session createSession(Environment environment) {
      return buildSession(environment);
   }

   private static final Session buildSession(Environment environment) {
      return new Session(environment, new SessionPool(new SessionClock(), SessionScheduler.INSTANCE.create()));
   }
}
