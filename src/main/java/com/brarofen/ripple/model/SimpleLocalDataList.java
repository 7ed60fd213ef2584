/*
 * Serves a fixed in-memory list of Model items through the DataList interface. Items given to the
 * constructor or to setItems are passed through processItems with a REFRESH op, using an
 * UnfoldDataProcessor by default. The processed copy is what getItems and getItem return. There is
 * never more to load: load-more reports an empty ADD, and refresh reports the whole stored list
 * again as a REFRESH.
 */
package com.brarofen.ripple.model;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.model.processor.UnfoldDataProcessor;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleLocalDataList extends DataList<Model>
{
    private final String listId;
    private final List<Model> items;

    public SimpleLocalDataList(String listId, List<Model> items)
    {
        this(new UnfoldDataProcessor(), listId, items);
    }

    public SimpleLocalDataList(DataProcessor<Model> processor, String listId, List<Model> items)
    {
        super(processor);
        this.listId = listId;
        this.items = new ArrayList<Model>();
        // A null list leaves the stored data empty without calling processItems.
        if (items != null)
            this.items.addAll(processItems(DataLoadListener.Op.REFRESH, items));
    }

    public void setItems(List<Model> items)
    {
        // The old contents are dropped before the processed new ones are added, so setItems
        // replaces rather than appends; listeners then get a REFRESH carrying the items argument
        // as passed in.
        this.items.clear();
        this.items.addAll(processItems(DataLoadListener.Op.REFRESH, items));

        notifyLoadingSuccess(DataLoadListener.Op.REFRESH, new DataLoadListener.OpData<Model>(-1, null, null, items));
    }

    @Override
    public String getListID()
    {
        return listId;
    }

    @Override
    public boolean hasMore()
    {
        return false;
    }

    @Override
    public List<Model> getItems()
    {
        return items;
    }

    @Override
    public Model getItem(int position)
    {
        return items.get(position);
    }

    @Override
    protected void doLoadMore()
    {
        notifyLoadingSuccess(DataLoadListener.Op.ADD, new DataLoadListener.OpData<Model>(0, 0, null, null, Collections.<Model>emptyList(), false));
    }

    @Override
    protected void doRefresh()
    {
        notifyLoadingSuccess(DataLoadListener.Op.REFRESH, new DataLoadListener.OpData<Model>(0, items.size(), null, null, items, false));
    }
}
