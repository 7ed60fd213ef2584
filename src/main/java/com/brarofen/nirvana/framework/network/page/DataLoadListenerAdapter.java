package com.brarofen.nirvana.framework.network.page;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * This is a adapter which wraps a {@link DataLoadListener} and defines when a callback should be delivered.
 * Callbacks are only delivered while {@link #isAlive()} returns true.
 */
public abstract class DataLoadListenerAdapter<T> implements DataLoadListener<T> {

    /**
     * Every callback is forwarded here only while isAlive() returns true; otherwise it is dropped,
     * not queued.
     */
    DataLoadListener<T> innerListener;

    public DataLoadListenerAdapter(DataLoadListener<T> dataLoadListener) {
        this.innerListener = dataLoadListener;
    }

    @Override
    public void onLoadingStart(DataLoadListener.Op op) {
        if (isAlive()) {
            innerListener.onLoadingStart(op);
        }
    }

    @Override
    public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<T> data) {
        if (isAlive()) {
            innerListener.onLoadingSuccess(op, data);
        }
    }

    @Override
    public void onLoadingError(DataLoadListener.Op op, Exception error) {
        if (isAlive()) {
            innerListener.onLoadingError(op, error);
        }
    }

    protected abstract boolean isAlive();

    /**
     * {@link DataLoadListenerAdapter} for any situation.
     */
    public static class SimpleDataLoadListener<T> extends DataLoadListenerAdapter<T> {
        public SimpleDataLoadListener(DataLoadListener<T> dataLoadListener) {
            super(dataLoadListener);
        }

        @Override
        protected boolean isAlive() {
            return true;
        }
    }

    /**
     * {@link DataLoadListenerAdapter} bound to an {@link Activity}.
     */
    public static class ActivityDataLoadListener<T> extends DataLoadListenerAdapter<T> {

        /**
         * Held weakly so a pending request does not keep the Activity alive; a collected Activity
         * counts as not alive.
         */
        private WeakReference<Activity> listHolder;

        public ActivityDataLoadListener(DataLoadListener<T> dataLoadListener, Activity activity) {
            super(dataLoadListener);
            this.listHolder = new WeakReference<>(activity);
        }

        /**
         * Deliver callbacks only when Activity is not finishing.
         */
        @Override
        protected boolean isAlive() {
            // get() is called once; the reference cannot be cleared between the checks.
            Activity activity = listHolder != null ? listHolder.get() : null;
            return activity != null
                    && !activity.isFinishing();
        }
    }

    /**
     * {@link DataLoadListenerAdapter} bound to a {@link Fragment}.
     */
    public static class FragmentDataLoadListener<T> extends DataLoadListenerAdapter<T> {

        /**
         * Held weakly for the same reason as the Activity variant.
         */
        private WeakReference<Fragment> listHolder;

        public FragmentDataLoadListener(DataLoadListener<T> dataLoadListener, Fragment fragment) {
            super(dataLoadListener);
            this.listHolder = new WeakReference<>(fragment);
        }

        /**
         * Deliver callbacks only when {@link Fragment} {@link Fragment#isAdded()} has been set and
         * {@link Activity} is not finishing.
         */
        @Override
        protected boolean isAlive() {
            // A detached Fragment drops callbacks even if its Activity is still running.
            Fragment fragment = listHolder != null ? listHolder.get() : null;
            boolean result = fragment != null
                    && fragment.isAdded();
            if (result) {
                // An added Fragment can still report a null Activity, so that is checked before
                // isFinishing().
                Activity activity = fragment.getActivity();
                result = activity != null &&
                        !activity.isFinishing();
            }
            return result;
        }
    }
}
