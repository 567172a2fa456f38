/*
 * Binds one environment to one session pool; both public final fields are set only by the
 * constructor, which checks neither.
 */
package session;

import environment.Environment;
import scheduling.SessionPool;

public final class Session {
   public final Environment environment;
   public final SessionPool pool;

   public Session(Environment environment, SessionPool pool) {
      this.environment = environment;
      this.pool = pool;
   }
}
