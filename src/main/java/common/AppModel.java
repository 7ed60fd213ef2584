package common;

/**
 * The app a card stands for.
 */
public interface AppModel {
  String getPackageName();
}
