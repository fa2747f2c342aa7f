/*
 * Declares a single no-argument CopySelf method returning Object.
 */
package base.db;

public interface ICopy {
   public Object CopySelf();
}
