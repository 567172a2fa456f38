/*
 * Builds one DefaultConfig from five DefaultValues.create() results at class load, and getConfig
 * returns that same shared instance on every call.
 */
package app.config;

import defaults.DefaultValues;

public abstract class ConfigHolder {
   private static final ConfigSet config;

   static {
      config = new DefaultConfig(DefaultValues.create(), DefaultValues.create(), DefaultValues.create(), DefaultValues.create(), DefaultValues.create());
   }

   public static final ConfigSet getConfig() {
      return config;
   }
}
