/*
 * Makes a vertical LinearLayoutManager report scroll range and offset from a list of heights held
 * per adapter position, so a scrollbar can track items of very different heights. Each height
 * starts as an estimate built from the item's kind (header, footer or model template). The list
 * follows adapter inserts, removals and full changes, so index i always stands for adapter
 * position i. When the range is computed, the heights of the children now laid out replace their
 * estimates. The offset adds the heights above the first visible item to how far that item is
 * scrolled out of view.
 */
package com.brarofen.ripple_framework.view.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.ripple.fragment.FeedDetailFragment;
import com.brarofen.ripple_framework.util.DisplayUtil;

import java.util.ArrayList;

public class ScrollbarLayoutManager extends LinearLayoutManager {

    private static final String TAG = "ScrollbarLayoutManager";

    /**
     * These values are converted from dp to px when the class loads, so CommonDataContext must
     * already hold a context at that point.
     */
    private static final int DEFAULT_ARTICLE_COVER_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 200);
    private static final int DEFAULT_ARTICLE_HEADER_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 200);
    private static final int DEFAULT_ARTICLE_IMAGE_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 150);
    private static final int DEFAULT_FEED_PROVIDER_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 350);
    private static final int DEFAULT_ARTICLE_VIDEO_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 200);
    private static final int DEFAULT_OTHER_TEMPLATE_HEIGHT = (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 100);

    private static final int DEFAULT_HEADER_FOOTER_HEIGHT =
            (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 77);


    /**
     * The adapter is cached on the first getAdapter call and is not looked up again after that.
     */
    private CommonListAdapter adapter;
    /**
     * Holds one height in px for each adapter position, in the same order as the adapter.
     */
    private ArrayList<Integer> itemHeightArray = new ArrayList<Integer>();

    public ScrollbarLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        CommonListAdapter adapter = getAdapter(recyclerView);
        for (int i = positionStart; i < positionStart + itemCount; i++) {
            // Inserting in increasing order puts each estimate at its own adapter position. This
            // needs positionStart to be no larger than the current size.
            itemHeightArray.add(i, estimateItemHeight(adapter, i));
        }
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        // Each removal shifts the rest down, so always remove at positionStart.
        for (int i = positionStart; i < positionStart + itemCount; i++) {
            itemHeightArray.remove(positionStart);
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // No positions come with this callback, so every height is estimated again from scratch.
        CommonListAdapter adapter = getAdapter(recyclerView);
        ArrayList<Integer> newArray = new ArrayList<Integer>();
        for (int i = 0 ; i < adapter.getItemCount(); i++) {
            newArray.add(estimateItemHeight(adapter, i));
        }
        // Any measured heights are dropped here; they come back from the next
        // computeVerticalScrollRange.
        itemHeightArray = newArray;
    }

    private CommonListAdapter getAdapter(RecyclerView recyclerView) {
        if (adapter == null) {
            adapter = (CommonListAdapter)recyclerView.getAdapter();
        }
        return adapter;
    }

    private int estimateItemHeight(CommonListAdapter adapter, int position) {
        // Without an adapter, each item gets the generic 100dp estimate.
        if (adapter == null) {
            return DEFAULT_OTHER_TEMPLATE_HEIGHT;
        }

        if (adapter.isHeader(position)) {
            return DEFAULT_HEADER_FOOTER_HEIGHT;
        } else if (adapter.isFooter(position)) {
            return DEFAULT_HEADER_FOOTER_HEIGHT;
        } else {
            // Header and footer checks use adapter positions, while the model lookup needs the
            // data index.
            int dataPosition = adapter.positionData(position);
            Model model = adapter.getItem(dataPosition);
            TemplateTypeEnum.TemplateType template = model.getListViewTemplate();
            switch (template) {
                case ARTICLE_BLANK:
                   return FeedDetailFragment.RECYCLERVIEW_MARGIN_TOP;

                case ARTICLE_COVER:
                    return DEFAULT_ARTICLE_COVER_HEIGHT;
                case ARTICLE_HEADER:
                    return DEFAULT_ARTICLE_HEADER_HEIGHT;

                case ARTICLE_TEXT: {
                    String title = model.getTitle();
                    // Allows 1.66dp per title character, so a 60-character title gives 99.6dp,
                    // converted to px.
                    return (int)DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), title.length() * 1.66f);
                }

                case ARTICLE_IMAGE: {
                    int height = DEFAULT_ARTICLE_IMAGE_HEIGHT;
                    if (!CollectionUtils.isEmpty(model.getImages())) {
                        Integer w = model.getImages().get(0).width;
                        Integer h = model.getImages().get(0).height;
                        // The image fills the screen width at its aspect ratio. On a 1080px screen
                        // an 800x600 image gives 1080 * 600 / 800 = 810. If either dimension is
                        // missing or not positive, the 150dp default is kept.
                        if (h != null && w != null && w > 0 && h > 0) {
                            height = (int)((float) DisplayUtil.getScreenWidth(CommonDataContext.getInstance().getContext())  * h / w);
                        }
                    }
                    return height;
                }

                case FEED_PROVIDER:
                    return DEFAULT_FEED_PROVIDER_HEIGHT;

                case ARTICLE_VIDEO:
                    return DEFAULT_ARTICLE_VIDEO_HEIGHT;

                default:
                    return DEFAULT_OTHER_TEMPLATE_HEIGHT;
            }
        }
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Calculate the height by visible items.
        int startPos = findFirstVisibleItemPosition();
        int endPos = findLastVisibleItemPosition();

        // Stops at the first visible position that has no view, so positions after it keep their
        // older values.
        for (int i = startPos; i <= endPos; i++) {
            View view = findViewByPosition(i);
            if (view == null) {
                break;
            }
            int height = view.getHeight();
            // Views measured at zero do not overwrite an estimate.
            if (height > 0) {
                // The mismatch is only logged, and only for data items; the value is updated
                // either way.
                if (itemHeightArray.get(i) != height && (adapter != null) && (adapter.isData(i))) {
                    Model model = adapter.getItem(adapter.positionData(i));
                    Log.d(TAG, "reset %s %s height from %s to %s.", i, model.getListViewTemplate(), itemHeightArray.get(i), height);
                }
                itemHeightArray.set(i, height);
            }
        }

        int totalHeight = 0;
        // The range mixes heights that have been measured with ones that are still estimates.
        for (int i = 0; i < itemHeightArray.size(); i++) {
            totalHeight += itemHeightArray.get(i);
        }
        return totalHeight;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // Calculate by heights of the items above firstVisibleItem + offset(firstVisibleItem)
        int firstVisibleItem = findFirstVisibleItemPosition();
        // When there are no children the first position is NO_POSITION, findViewByPosition finds
        // no view, and the offset is 0.
        View view = findViewByPosition(firstVisibleItem);
        int offset = 0;
        if (view == null) {
            return 0;
        } else {
            for (int i = 0; i < firstVisibleItem; i++) {
                offset += itemHeightArray.get(i);
            }
            // getTop is negative while the item is partly scrolled off. With heights of 200 and
            // 300 above it and a top of -40, the offset is 540.
            offset += -view.getTop();
            return offset;
        }
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        // The extent comes from the default computation.
        return super.computeVerticalScrollExtent(state);
    }
}
