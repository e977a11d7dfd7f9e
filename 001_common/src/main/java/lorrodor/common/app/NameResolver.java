/*
 * Declares a single call that maps one item name to another.
 */
package lorrodor.common.app;

public interface NameResolver {
    String resolve(String name);
}
