/*
 * Empty subclass of BaseStatistics that adds no fields or methods.
 */
package callara.client.android.library.statistics;

public class LoginStatistics extends BaseStatistics {

}
