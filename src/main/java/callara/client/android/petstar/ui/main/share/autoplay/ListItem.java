/*
 * Interface through which the auto-play passes read an item's visibility percentage and start or
 * stop it.
 */
package callara.client.android.petstar.ui.main.share.autoplay;

public interface ListItem {
  void deactivate();

  void setActive();

  boolean isActive();

  int getVisibilityPercents();
}
