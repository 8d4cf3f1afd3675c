/*
 * Empty public class with no fields or methods.
 */
package callara.client.android.library.statistics;

public class BaseStatistics {

}
