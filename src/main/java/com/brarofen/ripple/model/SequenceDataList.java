/*
 * Presents several child DataLists as one paged list that loads them in order. Each child gets its
 * own listener tagged with its position. Load-more keeps pulling from the current child
 * (runningIndex) until that child has no more, then moves on to the next. Each successful child
 * load is appended to one merged items list, and the start offset of each appended batch is kept
 * in resultIndex. Start and error events from any child are passed straight through. refresh(int)
 * reloads one child and rebuilds the merged list from children 0 through that one, while a full
 * refresh restarts at child 0.
 */
package com.brarofen.ripple.model;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.model.RippleApiList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 连续依次从多个DataList加载数据
 */
public class SequenceDataList<T> extends DataList<T>
{
    /**
     * Turns events from the child at position index into events of the merged list; index is fixed
     * at construction and matches the child's slot in lists.
     */
    private class SequenceDataLoadListener implements DataLoadListener<T>
    {
        public final int index;

        public SequenceDataLoadListener(int index)
        {
            this.index = index;
        }

        @Override
        public void onLoadingStart(Op op)
        {
            notifyLoadingStart(op);
        }

        @Override
        public void onLoadingSuccess(Op op, OpData<T> opData)
        {
            Log.d(TAG, "on loading success %d, %d", index, runningIndex);
            // A rebuild is needed when refresh(int) has set invalid, or when a child before the
            // current one reports, because that child's items sit in the middle of the merged list
            // and cannot simply be appended.
            if (invalid || index < runningIndex)
            {
                items.clear();
                resultIndex.clear();
                // Concatenates children 0..index in order and records each start offset; e.g.
                // children holding 3 and 2 items give resultIndex [0, 3] and 5 merged items. Items
                // of children after index are left out.
                for (int i = 0; i <= index; ++ i)
                {
                    // This local shadows the items field, which is why the merged list is reached
                    // through SequenceDataList.this inside the loop.
                    List<T> items = lists.get(i).getItems();
                    if (items != null)
                    {
                        resultIndex.add(SequenceDataList.this.items.size());
                        SequenceDataList.this.items.addAll(items);
                    }
                }
                // Later load-more continues from the rebuilt child, and listeners receive the
                // whole merged list as a REFRESH.
                runningIndex = index;
                invalid = false;
                notifyLoadingSuccess(Op.REFRESH, new OpData<T>(0, 0, null, null, items, opData.intermediate));
            }
            else
            {
                // Size and last item are read before any change so the reported OpData gives the
                // append position; e.g. with 4 merged items and 2 new ones, OpData starts at 4
                // with item 3 as the last item, and the list grows to 6.
                int currentSize = items.size();
                T lastItem = null;
                if (currentSize > 0)
                    lastItem = items.get(currentSize - 1);
                OpData<T> newOpData = new OpData<T>(currentSize, 0, null, lastItem, opData.newData, opData.intermediate);
                switch (op)
                {
                case REFRESH:
                    // A child's REFRESH empties the merged list before its data is added, which is
                    // how a full refresh starting at child 0 drops the old content.
                    items.clear();
                    resultIndex.clear();
                    break;
                case ADD:
                    break;
                // Any other op is only logged, and its data is then appended as for ADD.
                default:
                    Log.e(TAG, "group data list do not support other op!");
                    break;
                }
                if (opData.newData != null)
                {
                    // The offset is recorded before addAll so it points at the first item of this
                    // batch.
                    resultIndex.add(items.size());
                    items.addAll(opData.newData);
                }
                notifyLoadingSuccess(op, newOpData);
            }
        }

        @Override
        public void onLoadingError(Op op, Exception exception)
        {
            notifyLoadingError(op, exception);
        }
    }

    private static final String TAG = "SequenceDataList";
    private final String listId;
    private final List<DataList<T>> lists;
    private final List<T> items;
    private final List<DataLoadListener<T>> listeners;
    /**
     * Start offset in items of each appended batch, in load order.
     */
    private final List<Integer> resultIndex;

    /**
     * Position in lists of the child that load-more currently reads from; children before it count
     * as finished.
     */
    private int runningIndex;
    /**
     * Set by refresh(int) so that the next success rebuilds the merged list instead of appending
     * to it.
     */
    private boolean invalid = false;

    public SequenceDataList(String listId, List<DataList<T>> rawlists)
    {
        super(null);
        this.listId = listId;
        // ArrayList's copy constructor gives a private copy, so later changes to the caller's list
        // cannot shift listener indices.
        lists = new ArrayList<DataList<T>>(rawlists);
        listeners = new ArrayList<DataLoadListener<T>>();
        items = new ArrayList<T>();
        resultIndex = new ArrayList<Integer>();
        runningIndex = 0;

        for (int i = 0 ; i < rawlists.size() ; ++ i)
        {
            DataList<T> list = rawlists.get(i);
            DataLoadListener<T> listener = new SequenceDataLoadListener(i);
            listeners.add(listener);
            list.registerDataLoadListener(listener);
            // 合并页面的DataList不走缓存
            if (list instanceof RippleApiList)
                ((RippleApiList)list).setEnableCache(false);
        }
    }

    public void clear()
    {
        // Relies on lists and listeners being in the same order, as the constructor builds them.
        for (int i = 0 ; i < lists.size() ; ++ i)
            lists.get(i).unregisterDataLoadListener(listeners.get(i));
        lists.clear();
        items.clear();
        listeners.clear();
    }

    public void refresh(int index)
    {
        // Indexes at or beyond the child count are ignored.
        if (index < lists.size())
        {
            runningIndex = index;
            invalid = true;
            lists.get(runningIndex).refresh();
        }
    }

    @Override
    public String getListID()
    {
        return listId;
    }

    @Override
    public boolean hasMore()
    {
        if (CollectionUtils.isEmpty(lists))
            return false;

        if (runningIndex < lists.size())
        {
            // Returns true as soon as the current child or any later one has more; earlier
            // children are not asked again.
            for (int i = runningIndex ; i < lists.size() ; ++ i)
                if (lists.get(i).hasMore())
                    return true;

            return false;
        }

        return false;
    }

    @Override
    public List<T> getItems()
    {
        return items;
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    protected void doLoadMore()
    {
        if (runningIndex < lists.size())
        {
            DataList<T> list = null;
            // Skips exhausted children, advancing runningIndex, and stops at the first child that
            // has more data. If every remaining child is exhausted, runningIndex ends at
            // lists.size() and this call neither loads nor notifies; a later call then takes the
            // else branch.
            while (runningIndex < lists.size())
            {
                if (lists.get(runningIndex).hasMore())
                {
                    list = lists.get(runningIndex);
                    break;
                }
                else
                    ++ runningIndex;
            }

            if (list != null)
            {
                list.loadMore();
            }
        }
        else
        {
            // All children are exhausted, so an empty ADD is reported to finish the caller's load.
            notifyLoadingSuccess(DataLoadListener.Op.ADD, new DataLoadListener.OpData<T>(0, 0));
        }
    }

    @Override
    protected void doRefresh()
    {
        // Clears each child's list state and processors so every child reloads from scratch. The
        // merged items stay until child 0 reports a REFRESH success and the listener's REFRESH
        // case clears them.
        runningIndex = 0;
        Iterator<DataList<T>> i = lists.iterator();
        while (i.hasNext())
        {
            DataList<T> list = i.next();
            if (list instanceof RippleApiList)
                ((RippleApiList)list).clear();
            if (list.getBaseProcessor() != null)
                list.getBaseProcessor().clear();
            if (list.getProcessor() != null)
                list.getProcessor().clear();
        }
        // With no children at all, an empty REFRESH is reported directly.
        if (runningIndex >= lists.size())
            notifyLoadingSuccess(DataLoadListener.Op.REFRESH, new DataLoadListener.OpData<T>(0, 0));
        else
            lists.get(runningIndex).refresh();
    }
}
