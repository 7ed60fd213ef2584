/*
 * Holds elements through weak references, so storing one here does not keep it alive. Every public
 * method locks the container, and iteration walks a copy taken when the iterator is made.
 * References whose target was collected are dropped only while iterating, from both the copy and
 * the live queue.
 */
package com.brarofen.p4.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WeakReferenceContainer<T> {

  private final Queue<WeakReference<T>> refs = new LinkedList<WeakReference<T>>();

  /**
   * next returns null once no live element remains, so null marks the end; the name shadows
   * java.util.Iterator, hence the qualified names below.
   */
  public interface Iterator<T> {
    T next();
  }

  public synchronized void put(T element) {
    boolean contain = false;
    java.util.Iterator<WeakReference<T>> it = refs.iterator();
    while (it.hasNext()) {
      WeakReference<T> ref = it.next();
      T listener = ref.get();
      // Duplicates are judged by equals against live elements only; put(null) stores a reference
      // that reads as cleared.
      if (listener != null && listener.equals(element)) {
        contain = true;
        break;
      }
    }
    if (!contain) {
      refs.add(new WeakReference<T>(element));
    }
  }

  public synchronized void remove(T element) {
    java.util.Iterator<WeakReference<T>> it = refs.iterator();
    while (it.hasNext()) {
      WeakReference<T> ref = it.next();
      T listener = ref.get();
      if (listener != null && listener.equals(element)) {
        it.remove();
        break;
      }
    }
  }

  /**
   * Counts cleared references too, so it can return false after every element has been collected.
   */
  public synchronized boolean isEmpty() {
    return refs.isEmpty();
  }

  public synchronized Iterator<T> iterator() {
    return new CustomIterator();
  }

  public synchronized List<T> cloneAsList() {
    List<T> list = new ArrayList<T>(refs.size());
    Iterator<T> it = this.iterator();
    T listener;
    while ((listener = it.next()) != null) {
      list.add(listener);
    }
    return list;
  }

  private class CustomIterator implements Iterator<T> {
    private Queue<WeakReference<T>> copiedRefs = new LinkedList<WeakReference<T>>();
    private java.util.Iterator<WeakReference<T>> iterator;

    private CustomIterator() {
      this.copiedRefs.addAll(refs);
      this.iterator = copiedRefs.iterator();
    }

    @Override
    public T next() {
      while (iterator.hasNext()) {
        WeakReference<T> ref = iterator.next();
        T listener = ref.get();
        if (listener == null) {
          iterator.remove();
          // Locks the container before touching the live queue, since next runs outside any
          // container lock.
          synchronized (WeakReferenceContainer.this) {
            refs.remove(ref);
          }
        } else {
          return listener;
        }
      }
      return null;
    }
  }
}
