/*
 * Holds no state; the private constructor leaves create as the only way to get one.
 */
package defaults;

public final class DefaultValues {
   private DefaultValues() {
   }

   public static DefaultValues create() {
      return new DefaultValues();
   }
}
