package common;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a page's data, each time it changes, to the observers added; an observer hears only
 * while it is active.
 */
public class DataObservable {

  /**
   * Hears the data of a {@link DataObservable}.
   */
  public abstract static class Observer {
    private boolean active;

    public void setActive(boolean active) {
      this.active = active;
    }

    public boolean isActive() {
      return active;
    }

    public abstract void update(Object data);
  }

  private final List<Observer> observers = new ArrayList<Observer>();

  public void addObserver(Observer observer) {
    observers.add(observer);
  }

  public void notifyObservers(Object data) {
    for (Observer observer : new ArrayList<Observer>(observers)) {
      if (observer.isActive()) {
        observer.update(data);
      }
    }
  }
}
