/*
 * Adds three registry entries on top of TestRippleApp.start: a ListAdapterCreator, a presenter
 * factory and a component factory, which list pages and cards look up. Callers use this method
 * instead of TestRippleApp.start and call stop on the object it returns.
 */
package com.brarofen.ripple_framework;

import com.brarofen.ripple_framework.adapter.ListAdapterCreator;
import com.brarofen.ripple_framework.manager.IActionPresenterFactory;
import com.brarofen.ripple_framework.manager.IComponentFactory;
import com.brarofen.ripple_framework.presenter.EmptyPresenter;
import com.brarofen.ripple_framework.ripple.fragment.DetailPagerFragment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The framework started as the app starts it (TestRippleApp), with its list adapters
 * (CommonDataContextInitor's) and the app's presenters (empty here) and detail pager
 * (RippleDataContext registers its own).
 */
public final class Frameworks {

  private Frameworks() {
  }

  public static TestRippleApp start() throws Exception {
    TestRippleApp app = TestRippleApp.start();
    CommonDataContext context = CommonDataContext.getInstance();
    context.addServiceManager("list_adapter_creator", new ListAdapterCreator());
    // A dynamic proxy implements IActionPresenterFactory with a single handler, so every method
    // called on it returns a new EmptyPresenter, whatever the method or its arguments.
    context.addServiceManager("presenter", Proxy.newProxyInstance(
        Frameworks.class.getClassLoader(), new Class<?>[] {IActionPresenterFactory.class},
        new InvocationHandler() {
          @Override public Object invoke(Object proxy, Method method, Object[] args) {
            return new EmptyPresenter();
          }
        }));
    // Each call makes a new DetailPagerFragment.
    context.addServiceManager("component", new IComponentFactory() {
      @Override public DetailPagerFragment createDetailPagerFragment() {
        return new DetailPagerFragment();
      }
    });
    return app;
  }
}
