/*
 * Shows collage resource packages as one page per cell count from 2 to 9. A horizontal strip of
 * count buttons sits above a ViewPager whose pages are two-column grids. setupViews builds the
 * strip and pages. createPageView gives a page an adapter over the packages whose parsed
 * description yields that page's count. onDataLoaded merges incoming packages into the shared
 * resources list, picks the starting page, rebuilds the pages and may smooth-scroll to a pending
 * package. Scrolling a page to its end asks categoryListener for the next page, guarded by
 * currentPage and maxPage. selectPage keeps the pager, strip highlight, ResourceTypes.version and
 * empty view in step; onDataLoaded returns early until setupViews has created the pager.
 */
package com.cydelor.shop.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatHelper;
import com.melnetor.util.DescriptionParser;
import com.cydelor.collage2.CollageTemplateLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.cydelor.shop.ui.adapter.ShopListResourceAdapter;
import com.cydelor.shop.ui.wideget.NoScrollViewPager;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.ArrayList;
import java.util.List;

public class CollageListFragment extends ShopCategoryFragment {
    private RecyclerView numberList = null;
    private NoScrollViewPager pager = null;
    /**
     * An index into this array is both the pager page and the strip position, e.g. index 2 is the
     * 4-cell page.
     */
    private int[] collageCounts = {2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Shared by the strip highlight, the pager and the package filtering.
     */
    private int selectedIndex = 0;
    /**
     * Stays 0 when only a single count is shown, since setupViews then skips the strip sizing.
     */
    private int cellSize = 0;
    private int collagePadding;
    /**
     * One RecyclerView per entry of collageCounts, created in setupViews and reused each time the
     * pager instantiates a page.
     */
    private List<RecyclerView> pageViews = new ArrayList<RecyclerView>();
    /**
     * True when a single count between 2 and 9 was given; it hides the strip and disables pager
     * swiping in onDataLoaded.
     */
    private boolean singleCollageTab = false;
    // -9999 means there is no package to scroll to
    protected int pendingScrollPosition = -9999;
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Page index to select on the first successful load; -9999 means none.
     */
    private int initialCount = -9999;

    public CollageListFragment() {
        super();
    }

    public CollageListFragment(ShopCategoryLayout.ResourceCategory category, int packageId, int cellCount, int categoryId) {
        super(category, packageId, cellCount);
        // The cellCount argument becomes the id later handed to setMaskById, and categoryId
        // becomes the first page index.
        pendingScrollPosition = cellCount;
        initialCount = categoryId;
    }

    public void setCollageCellCount(int cellCount) {
        // Counts such as 1 or 10 leave singleCollageTab false and selectedIndex unchanged; 4
        // selects index 2.
        singleCollageTab = cellCount > 1 && cellCount <= 9;
        if (singleCollageTab) {
            for (int i = 0; i < collageCounts.length; i++) {
                if (collageCounts[i] == cellCount) {
                    selectedIndex = i;
                    break;
                }
            }

            // May run before or after setupViews, so the strip is hidden here if it exists and
            // again in setupViews otherwise.
            if(numberList!=null){
                Log.e("tavi","ResourcePackageCollageListFragment setCollageCellCount singleCollageTab");
                numberList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resourse_collage_list, container, false);
    }

    @Override
    public void setupViews() {
        emptyView = getView().findViewById(R.id.rl_root_none_alter);
        int parentWidth = getResources().getDisplayMetrics().widthPixels;
        numberList = getView().findViewById(R.id.recyclerview_collage);
        if (singleCollageTab){
            Log.e("tavi","ResourcePackageCollageListFragment initControls singleCollageTab");
            numberList.setVisibility(View.GONE);
        }else{
            // Each strip cell is 50/720 of the screen width, e.g. 1080 pixels gives 75.
            cellSize =(int)(parentWidth * 50f / 720);
            collagePadding = (int) getResources().getDimension(R.dimen.dimen_shop_collage_category_list_padding);
            // Splits the width left after the cells and outer padding into side gaps, e.g. width
            // 1080, cellSize 75, padding 30: (1080 - 600 - 60) / 2 / 9 = 23 pixels per side.
            int horizontalSpace = (parentWidth - collageCounts.length * cellSize - collagePadding * 2) / 2 / (collageCounts.length + 1);
            numberList.setPadding(horizontalSpace, cellSize / 2, horizontalSpace, cellSize / 2);
            // Twice the cell height, which leaves exactly cellSize between the cellSize / 2 top
            // and bottom padding.
            numberList.getLayoutParams().height = cellSize * 2;
            numberList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            numberList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = horizontalSpace;
                    outRect.right = horizontalSpace;
                }
            });

            numberList.setAdapter(numberAdapter);
        }

        pager = getView().findViewById(R.id.viewpager_list);

        // Cleared so a repeated setupViews does not append a second set of pages.
        pageViews.clear();
        int width = (int) getContext().getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        for (int i = 0; i < collageCounts.length; i++) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            final int itemSpace = width;
            RecyclerView.ItemDecoration decoration = null;
            // For list type 257, even positions (left column) get the full gap on the left and
            // half on the right, and odd positions the reverse. For example, itemSpace 20 gives 20
            // at both outer edges and 10 + 10 between the columns.
            if (listType == 257) {
                decoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int pos = parent.getChildLayoutPosition(view);
                        if (pos % 2 == 0) {
                            outRect.left = itemSpace;
                            outRect.right = itemSpace / 2;
                        } else {
                            outRect.left = itemSpace / 2;
                            outRect.right = itemSpace;
                        }
                        outRect.bottom = itemSpace;
                    }
                };
            } else {
                decoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.bottom = itemSpace;
                    }
                };
            }

            RecyclerView page = new RecyclerView(getContext());
            // Only list type 258 gets a left padding of one item space.
            page.setPadding(listType == 258 ? width : 0, 0, 0, 0);
            page.addItemDecoration(decoration);
            page.setLayoutManager(layoutManager);
            page.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // The end check runs only once scrolling has settled, not on every frame.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // When a page has no items, findLastVisibleItemPosition gives -1, which equals
                    // itemCount - 1, so an idle empty page also requests more.
                    int lastVisibleItem=-1;
                    if(layoutManager instanceof GridLayoutManager){
                        lastVisibleItem =  ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    // request the next page once the last item is visible
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // While a request is still pending, currentPage is ahead of
                        // maxPage and further requests are skipped; refreshData rolls the
                        // counter back.
                        if (categoryListener == null || currentPage > maxPage)
                            return;
                        currentPage += 1;
                        categoryListener.onRequestResource(category.categoryId, currentPage);
                    }
                }
            });

            pageViews.add(page);
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                // The page gets a fresh adapter on every instantiation, so it always reflects the
                // current resources.
                RecyclerView page = createPageView(position);
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page,
                // which is how refreshAdapter and onDataLoaded rebuild the adapters.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
                // Reports the count for selectedIndex, which selectPage has just set to this
                // position.
                StatHelper.onEventWithParam(getContext(), "shop_collageex_tab", "shop_collageex_tab_number", "" + collageCounts[selectedIndex]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        emptyLayout = (LinearLayout) getView().findViewById(R.id.root_none_alter);
        emptyText = (TextView) getView().findViewById(R.id.tv_none_alter);
        if (category != null) {
            try {
                // List type 258 shows the category name; any other type shows the network error
                // text.
                if (listType == 258) {
                    emptyText.setText(category.nameResId);
                } else {
                    emptyText.setText(R.string.common_network_error);
                }
            }catch (NullPointerException e){e.printStackTrace();}
        }

        // resources may still be null here; updateEmptyState gets it as it is.
        updateEmptyState(resources);
    }

    private RecyclerView createPageView(int position) {
        // Without an attached activity the page is returned with whatever adapter it already had.
        RecyclerView page = pageViews.get(position);
        if (getActivity() != null) {
            List<ShopResourcePackageV2> packages = getPackagesByCount(collageCounts[position]);
            ResourceAdapter adapter = null;
            if (listType == 257) {
                adapter = new ShopListResourceAdapter(getActivity(), packages);
            } else {
                // The fragment registers itself for removals, so onResourceRemoved keeps resources
                // in sync with the adapter's list.
                adapter = new ResourceManagerAdapter(getActivity(), packages, this);
            }
            page.setAdapter(adapter);
        }
        return page;
    }

    private void selectPage(int index) {
        // Out-of-range indexes and calls before setupViews are ignored, leaving selectedIndex as
        // it was.
        if (pager != null && index >= 0 && index < collageCounts.length) {
            selectedIndex = index;
            // The selected count is also stored in the global ResourceTypes.version.
            ResourceTypes.version = collageCounts[selectedIndex] +"";
            pager.setCurrentItem(index);
            if (numberAdapter != null) {
                numberAdapter.notifyDataSetChanged();
            }

            // The empty view follows only the selected count's packages, not the whole resource
            // list.
            List<ShopResourcePackageV2> packageV2List = getPackagesByCount(collageCounts[selectedIndex]);
            updateEmptyState(packageV2List);
        }
    }

    private RecyclerView.Adapter numberAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_fragment_collageex_numberadapter_item, null);
            return new NumberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NumberViewHolder holder = (NumberViewHolder) viewHolder;
            holder.textView.setText(String.valueOf(collageCounts[position]));
            holder.textView.setSelected(position == selectedIndex);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip never changes size or order, so the position captured at bind time
                    // stays valid.
                    selectPage(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return collageCounts.length;
        }

        class NumberViewHolder extends RecyclerView.ViewHolder {

            TextView textView = null;

            public NumberViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textview);
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.width = cellSize;
                params.height = cellSize;
                textView.setLayoutParams(params);
            }
        }
    };

    @Override
    public void onDataLoaded(List<ShopResourcePackageV2> packages) {
        // With nothing usable, the empty layout is shown only if no packages were loaded before;
        // existing pages stay as they are.
        if (packages == null || packages.size() == 0 || pager == null) {
            if (resources == null || resources.size() == 0) {
                if (emptyLayout != null)
                    emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // maxPage grows only when the first incoming package is not a default one, which permits
        // the next page request in the scroll listener.
        if (packages.get(0) != null && packages.get(0).isDefaultType() == false) {
            maxPage++;
        }

        if (resources != null) {
            List<Integer> ids = new ArrayList<>();
            List<ShopResourcePackageV2> newedPackages = new ArrayList<ShopResourcePackageV2>();
            List<ShopResourcePackageV2> tempPackages = new ArrayList<ShopResourcePackageV2>();

            // Default-type packages are dropped from resources and the other ids are collected for
            // de-duplication. For example, resources 1, 2 and a default package merged with
            // incoming 2, 3 gives 1, 2, 3.
            for (ShopResourcePackageV2 pack : resources) {
                if (pack == null){
                    continue;
                }else if(pack.isDefaultType()){
                    tempPackages.add(pack);
                    continue;
                }
                ids.add(pack.getId());
            }
            resources.removeAll(tempPackages);
            for (ShopResourcePackageV2 pack : packages) {
                if (!ids.contains(pack.getId())) {
                    newedPackages.add(pack);
                } else {
                    Log.e("tavi", pack.getId() + " has been contained in mListShopResource.");
                }
            }

            if (newedPackages.size() > 0) {
                resources.addAll(newedPackages);
            } else {
                // When nothing new arrived, the pages are not rebuilt, although default packages
                // have already been removed from resources.
                return;
            }
        } else {
            // The first load keeps the incoming list object itself as resources.
            resources = packages;
        }

        pager.setNoScroll(singleCollageTab);

        // The initial page index is applied only on the first successful load, so a user's own
        // page choice is kept for later pages.
        if(-9999 != initialCount && initialCount < pageViews.size()){
            selectedIndex = initialCount;
        }
        initialCount = -9999;
        selectPage(selectedIndex);

        pager.getAdapter().notifyDataSetChanged();
        // Gives the selected page a fresh adapter before scrolling, so setMaskById works on the
        // list being shown.
        final RecyclerView currentPage = createPageView(selectedIndex);
        scrollToTargetPosition(currentPage);
        // The modulo keeps the index inside collageCounts even if selectedIndex were out of range.
        packages = getPackagesByCount( collageCounts[selectedIndex%collageCounts.length]);
        updateEmptyState(packages);
    }

    private void scrollToTargetPosition(RecyclerView recyclerView){
        // Nothing is pending, so no scroller is created.
        if(-9999 == pendingScrollPosition){
            return;
        }
        if( recyclerView.getAdapter() instanceof ResourceAdapter){
            // setMaskById returns the adapter position to scroll to for the pending id.
            final int targetPosition = ((ResourceAdapter)recyclerView.getAdapter()).setMaskById(pendingScrollPosition);
            smoothScroller = new LinearSmoothScroller(recyclerView.getContext()){
                @Override
                protected void onStop() {
                    super.onStop();
                    // When the scroll stops, it nudges the list by one pixel and clears the
                    // pending id, so the scroll happens only once.
                    recyclerView.scrollBy(0,1);
                    pendingScrollPosition = -9999;
                }

                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            // The smoothScroller field is read when the runnable fires 600 ms later, so a newer
            // call that replaced the field starts that newer scroller.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScroller.setTargetPosition(targetPosition);
                    recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            },600);
        }
    }

    @Override
    public void refreshData(int errorNo) {
        // Rolls back the increment made by the scroll listener so the same page can be requested
        // again; the counter never goes below 0.
        if (currentPage > 0)
            currentPage -= 1;
    }

    private List<ShopResourcePackageV2> getPackagesByCount(int count) {
        if (resources == null)
            return null;
        // For list type 257 whose first package is a default one, every page shows the full
        // unfiltered list.
        if(listType == 257 && !resources.isEmpty() && resources.get(0)!=null && resources.get(0).isDefaultType()){
            return resources;
        }
        List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();
        for (ShopResourcePackageV2 pack : resources) {
            // Each package's description is parsed down to a cell count; packages whose count
            // differs are left out, and an empty resources list gives an empty result.
            DescriptionParser json = new DescriptionParser(pack.getDescription());
            String ret = json.parse();
            int collageCount = CollageTemplateLoader.parseCellCount(ret);
            if (collageCount == count)
                packages.add(pack);
        }
        return packages;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(adapter!=null){
            // A granted reward skips exactly one refresh and resets the flag.
            if(adapter.rewardGranted){
                adapter.rewardGranted = false;
            }else {
                refreshAdapter();
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshAdapter() {
        if(pager!=null && pager.getAdapter()!=null){
            pager.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public ViewGroup getScrollContentView(){
        // Empty until setupViews has built the pages.
        if(pageViews.isEmpty())
            return null;
        // Returns the page currently shown by the pager.
        return (ViewGroup)pageViews.get(pager.getCurrentItem());
    }

    @Override
    public void onResourceRemoved(ShopResourcePackageV2 pack) {
        // Removes the package from the shared list, then recomputes the empty state for the
        // selected count only.
        if(pack!=null && resources!=null){
            resources.remove(pack);
        }
        List<ShopResourcePackageV2> packages = getPackagesByCount( collageCounts[selectedIndex%collageCounts.length]);
        updateEmptyState(packages);
    }

}
