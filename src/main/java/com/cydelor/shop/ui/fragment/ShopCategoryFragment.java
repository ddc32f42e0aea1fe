/*
 * Displays one shop category's resource packages in a two-column RecyclerView and grows the list
 * page by page. A caller registers a listener with setRequestResourceListener and passes each
 * response to onDataLoaded. onDataLoaded merges the new packages, refreshes the adapter, toggles
 * the empty view and, once, scrolls to the package whose id was given as targetPosition. Reaching
 * the last item while idle asks the listener for the next page, and refreshData steps the page
 * back. The scroll listener and onDataLoaded share currentPage, maxPage and the resources list,
 * and views exist only after onActivityCreated has run setupViews.
 */
package com.cydelor.shop.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.callback.CompleteCallback;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one shop category as a two-column grid with paging. List type 257 uses ResourceAdapter;
 * any other value uses ResourceManagerAdapter, which reports removals back through onResourceRemoved.
 */
public class ShopCategoryFragment extends Fragment implements ResourceManagerAdapter.OnResourceRemovedListener{

    protected RecyclerView recyclerView = null;
    /**
     * Null until the first non-empty onDataLoaded. From then on it is the very list object passed
     * in, and later pages extend it in place.
     */
    protected List<ShopResourcePackageV2> resources = null;
    protected ResourceAdapter adapter = null;
    // 257: normal list, 258: download list
    protected int listType = 257;
    protected ShopCategoryLayout.ResourceCategory category = null;
    private boolean maskEnabled = false;
    protected LinearLayout emptyLayout = null;
    protected TextView emptyText = null;
    protected View emptyView = null;

    protected ShopCategoryLayout.RequestResourceListener categoryListener;

    /**
     * Holds a package id, not a list index, and -9999 means no target. findTargetIndex resets it
     * to -9999 after its first lookup, whether or not the id matched.
     */
    protected int targetPosition = -9999;

    /**
     * The three-argument constructor starts these at 1 and 0, so scrolling requests nothing until
     * a first page raises maxPage. For example, after one page currentPage 1 <= maxPage 1 lets the
     * next bottom scroll request page 2.
     */
    protected int currentPage;
    protected int maxPage;
    private RecyclerView.SmoothScroller smoothScroller;

    public ShopCategoryFragment() {
    }

    public ShopCategoryFragment(ShopCategoryLayout.ResourceCategory category, int type, int targetPosition) {
        this.category = category;
        this.listType = type;
        this.targetPosition = targetPosition;
        currentPage = 1;
        maxPage = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resourse_list, parent, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupViews calls getView(), so it runs here, after onCreateView has returned the
        // inflated layout.
        setupViews();
    }

    public void setupViews() {
        emptyView = getView().findViewById(R.id.rl_root_none_alter);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview_list);

        // After each smooth scroll stops, this scroller moves one more pixel down. SNAP_TO_ANY
        // moves the target only as far as needed to bring it fully into view, aligning it to the
        // nearer edge.
        smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onStop() {
                super.onStop();
                recyclerView.scrollBy(0, 1);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_ANY;
            }
        };

        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);

        // adapter is typed ResourceAdapter, so ResourceManagerAdapter must be a subtype of it.
        // resources may still be null here; onDataLoaded later hands the list over through
        // setPackages.
        adapter = (listType == 257
                ? new ResourceAdapter(getActivity(), resources)
                : new ResourceManagerAdapter(getActivity(), resources, this));

        // Only list type 258 gets a left padding equal to the adapter's item spacing; both types
        // take their item decoration from the adapter.
        recyclerView.setPadding((listType == 258 ? adapter.getItemSpacing() : 0), 0, 0, 0);
        recyclerView.addItemDecoration(adapter.createItemDecoration());

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int lastVisibleItem = -1;
                // Paging is checked only when scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    // On an empty list, findLastVisibleItemPosition returns -1
                    // (RecyclerView.NO_POSITION) and itemCount - 1 is also -1, so the check passes
                    // there too.
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        //加载更多
                        if (categoryListener != null && currentPage <= maxPage) {
                            // The page is advanced before the request is sent. refreshData rolls
                            // it back, ignores its argument and never goes below 0.
                            currentPage++;
                            categoryListener.onRequestResource(category.categoryId, currentPage);
                        }
                    }
                }
            }
        });
        emptyLayout = getView().findViewById(R.id.root_none_alter);
        emptyText = getView().findViewById(R.id.tv_none_alter);

        // Lists other than 258 show a network error message as empty text, while the 258 list
        // shows the category name. With a null category, the layout's own text stays.
        if (category != null) {
            try {
                if (listType != 258) {
                    emptyText.setText(R.string.common_network_error);
                } else {
                    emptyText.setText(category.nameResId);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        updateEmptyState(resources);
    }

    /**
     * Each call undoes one advance made by the scroll listener. For example, a failed request for
     * page 3 leaves currentPage at 2, so the next bottom scroll asks for page 3 again.
     */
    public void refreshData(int pageNum) {
        if (currentPage > 0) {
            currentPage--;
        }
    }

    public void onDataLoaded(List<ShopResourcePackageV2> packages) {
        // An empty response shows the empty layout only when nothing has loaded yet, and it never
        // raises maxPage, so paging stops. With maxPage 2 the listener has already moved
        // currentPage to 3, and 3 <= 2 fails.
        if (packages == null || packages.size() == 0) {
            if (resources == null || resources.size() == 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // maxPage grows by one for each response whose first package is a non-default one; that
        // count is what lets the scroll listener request further pages.
        if (packages.get(0) != null && !packages.get(0).isDefaultType()) {
            maxPage++;
        }

        if (resources == null) {
            //初始化
            resources = packages;
        } else {
            // Default-type entries are dropped from the list and the ids of the rest are
            // collected. Incoming packages whose id is already present are skipped and logged, so
            // a repeated page adds nothing.
            List<Integer> existIds = new ArrayList<>();

            List<ShopResourcePackageV2> dataList = new ArrayList<>();
            List<ShopResourcePackageV2> defaultTypeList = new ArrayList<>();
            for (ShopResourcePackageV2 shopResourcePackageV2 : resources) {
                if (shopResourcePackageV2 != null) {
                    if (shopResourcePackageV2.isDefaultType()) {
                        defaultTypeList.add(shopResourcePackageV2);
                    } else {
                        existIds.add(shopResourcePackageV2.getId());
                    }
                }
            }

            resources.removeAll(defaultTypeList);

            for (ShopResourcePackageV2 shopResourcePackageV2 : packages) {
                if (!existIds.contains(shopResourcePackageV2.getId())) {
                    dataList.add(shopResourcePackageV2);
                } else {
                    Log.e("ShopDebug", shopResourcePackageV2.getId() + " has been contained in mListShopResource.");
                }
            }

            // When every incoming package was a duplicate, the method returns here and leaves the
            // adapter, the empty view and the target scroll untouched.
            if (dataList.size() <= 0) {
                return;
            }

            //加载更多
            resources.addAll(dataList);
        }

        // Each refresh passes the adapter the current maskEnabled value together with the whole
        // merged list.
        if (adapter != null) {
            adapter.setStoryMode(maskEnabled);
            adapter.setPackages(resources);
        }

        updateEmptyState(resources);

        // findTargetIndex runs before the delay and clears targetPosition, so only the first load
        // that gets this far scrolls. For example, target id 42 found at index 5 scrolls to 5
        // after 500 ms, and an absent id scrolls to 0.
        if (targetPosition != -9999 && smoothScroller != null) {
            final int t = findTargetIndex();
            recyclerView.postDelayed(() -> {
                scrollToPosition(t);
            }, 500);
        }
    }

    private void scrollToPosition(int t) {
        smoothScroller.setTargetPosition(t);
        recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    public void setRequestResourceListener(ShopCategoryLayout.RequestResourceListener listener) {
        this.categoryListener = listener;
    }

    /**
     * Searches the list by id and flags the matching package with setShowTargetMask(true). Returns
     * 0 when there is no target or no match.
     */
    private int findTargetIndex() {
        if (targetPosition != -9999) {
            for (int i = 0; i < resources.size(); i++) {
                if (targetPosition == resources.get(i).getId()) {
                    resources.get(i).setShowTargetMask(true);
                    targetPosition = -9999;
                    return i;
                }
            }
            targetPosition = -9999;
        }

        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A set rewardGranted flag on the adapter skips one full rebind on resume and is cleared.
        // Otherwise every resume redraws all items with notifyDataSetChanged.
        if (adapter != null) {
            if (adapter.rewardGranted) {
                adapter.rewardGranted = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.preloadAd();
        }

        super.onDestroy();
    }

    protected void updateEmptyState(List<ShopResourcePackageV2> packages) {
        // The condition reduces to: visible when packages is null or empty, gone otherwise.
        // Nothing happens before setupViews has found emptyLayout.
        if (packages == null || !(packages == null || !packages.isEmpty())) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    public ViewGroup getScrollContentView() {
        return recyclerView;
    }

    @Override
    public void onResourceRemoved(ShopResourcePackageV2 packageV2) {
        if (packageV2 != null && resources != null) {
            resources.remove(packageV2);
        }

        // Removing the last package brings the empty layout back.
        updateEmptyState(resources);
    }

    /**
     * Does nothing until setupViews has located emptyView. Otherwise it sets that view's height,
     * in pixels, to the given value.
     */
    public void setContentHeight(int height) {
        if (emptyView != null) {
            ViewGroup.LayoutParams params = emptyView.getLayoutParams();
            params.height = height;
            emptyView.setLayoutParams(params);
        }
    }

    /**
     * Needs the adapter built in setupViews, so a call before onActivityCreated is silently
     * dropped.
     */
    public void setCallback(CompleteCallback callback) {
        if (adapter != null) {
            adapter.setItemClickListener(callback);
        }
    }

    /**
     * Takes effect only on the next onDataLoaded call that brings data.
     */
    public void setStoryAdEnabled(boolean enabled) {
        this.maskEnabled = enabled;
    }
}
