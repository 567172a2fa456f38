package app.config;

import defaults.DefaultValues;

/**
 * A ConfigSet made of five sets of default values.
 */
public final class DefaultConfig implements ConfigSet {
   private final DefaultValues[] values;

   public DefaultConfig(DefaultValues first, DefaultValues second, DefaultValues third, DefaultValues fourth, DefaultValues fifth) {
      values = new DefaultValues[]{first, second, third, fourth, fifth};
   }
}
