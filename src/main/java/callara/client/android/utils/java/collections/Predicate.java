/*
 * Tests one item and returns a boxed Boolean, which may be null.
 */
package callara.client.android.utils.java.collections;

public interface Predicate<T> {
	Boolean apply(T item);
}
