/*
 * Loads one response object through an ApiRequest and exposes it as a one-item DataList. Both
 * doLoadMore and doRefresh build a fresh request through the subclass's onCreateRequest, and a
 * refresh also invalidates that request's cache first. The fetcher is its own Volley listener:
 * onResponse stores the response and reports success, while a null request or a null response is
 * reported as an error. Item updates and removals are rejected.
 */
package com.brarofen.nirvana.framework.network.page;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarofen.nirvana.framework.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Load data for {@link DataList}
 */
public abstract class DataFetcher<T> extends DataList<T> implements Response.Listener<T>, Response.ErrorListener {

    /**
     * Set by the latest loadData call that got a request; op() reads it, so results report REFRESH
     * after a refresh and UPDATE otherwise.
     */
    private boolean clearCache = false;
    private ApiRequest request = null;
    /**
     * Latest non-null response; hasMore() stays true until one arrives.
     */
    private T data = null;

    public DataFetcher() {
        super(null);
    }

    public void loadData() {
        loadMore();
    }

    @Override
    protected void doLoadMore() {
        loadData(false);
    }

    @Override
    protected void doRefresh() {
        loadData(true);
    }

    protected abstract ApiRequest<T> onCreateRequest(Response.Listener<T> listener, Response.ErrorListener errorListener);

    protected void loadData(boolean clearCache) {
        request = onCreateRequest(this, this);
        if (request == null) {
            // The flag assignment comes after this check, so this error is reported with the op of
            // the previous load.
            onErrorResponse(new VolleyError("request is null"));
            return;
        }
        this.clearCache = clearCache;
        if (clearCache) {
            request.invalidateCache();
        }
        request.submit();
    }

    @Override
    public void updateItem(int position, T newItem) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public void updateItems(int position, List<T> newItems) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public void removeItem(T item) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public void removeItems(int position, int count) {
        throw new UnsupportedOperationException("not support");
    }

    protected DataLoadListener.Op op() {
        return clearCache ? DataLoadListener.Op.REFRESH : DataLoadListener.Op.UPDATE;
    }

    /**
     * Wraps the single response in a one-element list for the listener.
     */
    protected DataLoadListener.OpData<T> opData(T data, boolean intermediate) {
        List<T> res = new ArrayList<>();
        res.add(data);
        return new DataLoadListener.OpData<>(
                0, 1, null, null, res, intermediate);
    }

    @Deprecated
    @Override
    public final List<T> getItems() {
        return null;
    }

    @Override
    public final T getItem(int position) {
        // Position is ignored: every index maps to the single response.
        return getData();
    }

    @Override
    public final boolean hasMore() {
        return data == null;
    }

    @Override
    public void onResponse(T response) {
        if (response == null) {
            onErrorResponse(new VolleyError("response is null"));
        } else {
            data = response;
            // True when the response came from a cache entry that needs refreshing, so Volley may
            // deliver again from the network.
            boolean intermediate = request != null && request.getCacheEntry() != null && request.getCacheEntry().refreshNeeded();
            notifyLoadingSuccess(op(), opData(response, intermediate));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notifyLoadingError(op(), error);
    }

    public final T getData() {
        return data;
    }

    public final void clear() {
        // Only cancels the in-flight request; the stored data stays.
        if (request != null) {
            request.cancel();
        }
    }
}
