package com.brarofen.nirvana.framework.network.page;

import android.annotation.TargetApi;
import android.support.annotation.UiThread;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.ApiRequest;
import com.brarofen.nirvana.framework.network.Interceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A paging data loader.
 */
public abstract class PageList<P, T> extends DataList<T> {

    @Override
    public T getItem(int position) {
        return processedItems.get(position);
    }

    @Override
    public List<T> getItems() {
        return processedItems;
    }

    /**
     * Get the original items not processed.
     * @return the raw items.
     */
    public List<T> getOriginalItems() {
        return items;
    }

    /**
     * Get the view items count.
     * @return the view items count.
     */
    public int getCount() {
        return processedItems.size();
    }

    /**
     * Unlike clearPages(), this leaves the processors' state untouched, resets hasMore to true
     * with a fresh PageInfo, and calls syncAll().
     */
    public void clear() {
        items.clear();
        processedItems.clear();
        loadedPages.clear();
        nextPage = new PageInfo();
        syncAll();
    }

    @Override
    public final void doRefresh() {
        // A refresh discards loaded data and also invalidates the request cache.
        loadData(true, true);
    }

    @Override
    public final void doLoadMore() {
        loadData(false);
    }

    /**
     * Load next page of data.
     *
     * @param clearData true if clearing all loaded data when loading next page.
     */
    @TargetApi(3)
    protected final void loadData(boolean clearData) {
        loadData(clearData, false);
    }

    /**
     * Load next page of data.
     *
     * @param clearData  true if clearing all loaded data when loading next page.
     * @param clearCache true if invalidating the cache of the request.
     */
    @TargetApi(3)
    protected void loadData(boolean clearData, boolean clearCache) {
        // Always delegates to the current nextPage; that PageInfo refuses to start while its own
        // request is ongoing.
        nextPage.startRequest(clearData, clearCache);
    }

    /**
     * Get a flag represents whether there is more items.
     *
     * @return true if there is more items.
     */
    @Override
    public boolean hasMore() {
        return nextPage.hasMore;
    }

    /**
     * Get {@link ApiRequest} for the next page.
     *
     * @param lastResponse the last page response, null if first.
     * @param listener     the listener to get the response.
     * @param errListener  the error listener to get the error.
     * @return the request of the next page, null if the PageList has no more.
     */
    protected abstract ApiRequest<P> onCreateRequest(P lastResponse, Response.Listener<P> listener, Response.ErrorListener errListener);

    /**
     * Get items from a page response.
     *
     * @param lastResponse the page response.
     * @return the items of this page.
     */
    protected abstract List<T> getItemsFromResponse(P lastResponse);

    /**
     * Get hasMore flag from a page response.
     *
     * @param data the page response.
     * @return true if the PageList has more after this page.
     */
    protected abstract boolean getHasMoreFromResponse(P data);

    protected PageList(DataProcessor<T> baseProcessor) {
        super(baseProcessor);
    }

    private void clearPages() {
        loadedPages.clear();
        items.clear();
        processedItems.clear();
        if (getBaseProcessor() != null) {
            getBaseProcessor().clear();
        }
        if (getProcessor() != null) {
            getProcessor().clear();
        }
    }

    private void addToPages(PageInfo page, P response) {
        // Read before the status changes below; REFRESH drops all earlier pages first.
        DataLoadListener.Op op = page.nextOp();
        switch (op) {
            // Falls through to ADD on purpose: after clearing, the response is appended as the
            // only page.
            case REFRESH:
                clearPages();
            case ADD:
                // A response from a PageInfo that is no longer nextPage is ignored unless nothing
                // is loaded yet, so late pages cannot append out of order.
                if (nextPage != page
                        && !loadedPages.isEmpty()) {
                    debug("Error, the loading page order was wrong");
                    break;
                }
                // The old size and last item give listeners the insertion point, e.g. 20 items
                // loaded means new items start at position 20.
                int lastSize = processedItems.size();
                T lastItem = null;
                if (lastSize > 0) {
                    lastItem = processedItems.get(lastSize - 1);
                }
                List<T> currentItems = getItemsFromResponse(response);
                if (currentItems == null) {
                    currentItems = Collections.emptyList();
                }
                // Processing uses the raw page items; raw and processed lists grow separately and
                // can differ in size.
                List<T> currentProcessedItems = processItems(op, currentItems);
                if (!CollectionUtils.isEmpty(currentItems)) {
                    items.addAll(currentItems);
                }
                if (!CollectionUtils.isEmpty(currentProcessedItems)) {
                    processedItems.addAll(currentProcessedItems);
                }
                loadedPages.add(page);
                // A fresh PageInfo carries this response forward so onCreateRequest can build the
                // following page from it.
                nextPage = new PageInfo();
                nextPage.lastResponse = response;
                nextPage.hasMore = getHasMoreFromResponse(response);
                DataLoadListener.OpData<T> opData = new DataLoadListener.OpData<T>(
                        lastSize, 0, null, lastItem, currentProcessedItems,
                        lastSize == 0 && page.status == PageStatus.HIT_CACHE_INTERMEDIATE);
                notifyLoadingSuccess(op, opData);
                break;
            default:
                debug("Error, the page op was wrong");
                break;
        }
    }

    @Override
    @UiThread
    public void addInterceptor(Interceptor<T> interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<Interceptor<T>>();
        }
        interceptors.add(interceptor);
    }

    private void debug(String info) {
        Log.d(PageList.class.getSimpleName(), info
                + ", has items " + items.size()
                + ", has pages " + loadedPages.size()
                + ", next page status is " + nextPage.status.name());
    }

    private PageInfo nextPage = new PageInfo();
    private final List<PageInfo> loadedPages = new ArrayList<PageInfo>();
    // The items get from server.
    private final List<T> items = new ArrayList<T>();
    // The processed items which are finally visible to View.
    protected List<T> processedItems = new ArrayList<T>();
    /**
     * Created lazily; interceptors are attached to every request started after they are added.
     */
    private List<Interceptor<T>> interceptors;

    public class PageInfo implements Response.Listener<P>, Response.ErrorListener {

        P lastResponse;
        ApiRequest<P> request;
        boolean hasMore = true;
        boolean clearData = false;
        boolean delivered = false;
        PageStatus status = PageStatus.NOT_READY;

        boolean ongoing() {
            return request != null;
        }

        boolean isFirst() {
            // isFirst is true when there is no previous page or the data is being reset.
            return clearData || lastResponse == null;
        }

        DataLoadListener.Op nextOp() {
            // A second delivery after a cached one replaces the shown data, so it is reported as
            // REFRESH.
            return (clearData || status == PageStatus.HIT_CACHE_AND_LOAD_SUCCESS)
                    ? DataLoadListener.Op.REFRESH : DataLoadListener.Op.ADD;
        }

        public void startRequest(boolean clearData, boolean clearCache) {
            debug("Start request start, clear data is " + clearData + ", clear cache is " + clearCache);
            if (ongoing()) {
                debug("Start request skip, has on-going request");
                return;
            }
            // A refresh always starts; a load-more starts only while the last page said there is
            // more.
            if (!clearData && !hasMore) {
                debug("Start request skip, no need load more");
                return;
            }
            this.clearData = clearData;
            // Built from nextPage's previous response, or from none when clearData is set; the
            // previous response is kept for a later load-more if this request fails.
            request = onCreateRequest(clearData ? null : nextPage.lastResponse, this, this);
            if (request == null) {
                debug("Start request skip, the request is null");
                // A null request means the end of paging; later load-more calls are skipped.
                hasMore = false;
                return;
            } else {
                if (!CollectionUtils.isEmpty(interceptors)) {
                    for (Interceptor<T> interceptor : interceptors) {
                        request.addInterceptor((Interceptor) interceptor);
                    }
                }
            }
            status = PageStatus.ONGOING;
            notifyLoadingStart(nextOp());
            if (clearCache) {
                // Done before submit so the request is not served from stale cache.
                request.invalidateCache();
            }
            request.submit();
            debug("Start request success");
        }

        @Override
        public void onResponse(P response) {
            if (response == null) {
                // A null response is reported as an error with a null VolleyError.
                onErrorResponse(null);
                return;
            }
            if (clearData) {
                clearPages();
            }
            if (request != null) {
                // Volley can deliver twice for one request, first from cache then from network;
                // for the first page the second delivery replaces the cached items.
                if (delivered) {
                    status = PageStatus.HIT_CACHE_AND_LOAD_SUCCESS;
                    if (loadedPages.indexOf(this) > 0) {
                        // A later page keeps its cached items so the earlier pages stay loaded.
                        debug("Finish request, keep cached items of a later page");
                        return;
                    }
                    clearPages();
                } else {
                    // No cache entry means the data came straight from the network.
                    if (request.getCacheEntry() == null) {
                        status = PageStatus.MISS_CACHE_AND_LOAD_SUCCESS;
                    } else {
                        if (request.getCacheEntry().refreshNeeded()) {
                            status = PageStatus.HIT_CACHE_INTERMEDIATE;
                        } else {
                            status = PageStatus.HIT_CACHE_SUCCESS;
                        }
                    }
                }
            }
            // Set after the status check so only a later delivery for the same request is seen as
            // the network refresh.
            delivered = true;
            addToPages(this, response);
            debug("Finish request, current page is " + status.name() + ", "
                    + (request == null ? "last request" : request.getCacheKey()));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Taken before clearData is reset so the error carries the op that was attempted.
            DataLoadListener.Op op = nextOp();
            // Clearing the request lets startRequest retry on this same PageInfo.
            request = null;
            clearData = false;
            delivered = false;
            // If cached data was already shown, the failure is only of the follow-up network load.
            if (status == PageStatus.HIT_CACHE_INTERMEDIATE) {
                status = PageStatus.HIT_CACHE_AND_LOAD_FAILED;
            } else {
                status = PageStatus.MISS_CACHE_AND_LOAD_FAILED;
            }
            notifyLoadingError(op, error);
            debug("Finish request, error is " + error);
        }
    }

    public enum PageStatus {
        /**
         * When {@link PageList} has been created, but not request has been created.
         */
        NOT_READY,
        ONGOING,
        HIT_CACHE_SUCCESS,
        HIT_CACHE_INTERMEDIATE,
        HIT_CACHE_AND_LOAD_SUCCESS,
        HIT_CACHE_AND_LOAD_FAILED,
        MISS_CACHE_AND_LOAD_SUCCESS,
        MISS_CACHE_AND_LOAD_FAILED
    }
}
