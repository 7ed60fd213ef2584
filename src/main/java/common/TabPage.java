package common;

/**
 * A page of a tab host that hears from its host: when it is selected, and when it may show its
 * content.
 */
public interface TabPage {

  void onPageSelected();

  void dispatchReady();
}
