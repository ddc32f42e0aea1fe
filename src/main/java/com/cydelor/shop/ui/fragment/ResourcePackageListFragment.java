/*
 * Shows one category's resource packages in a ListView, with a loading animation until data
 * arrives. The host may push packages and listeners before or after the view exists: setPackages
 * and setItemClickListener store their values and reach the adapter once onActivityCreated has
 * made it. Row taps go to the ResourceSelectListener with the package's category and id, while
 * price button taps go through the adapter to the OnPriceClickListener.
 */
package com.cydelor.shop.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cydelor.shop.ShopResource;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.ui.adapter.ResourceListAdapter;
import com.cydelor.shop.ui.home.ShopHomeView;

import java.util.List;

/**
 * 固定资源包列表实现
 */
public class ResourcePackageListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;

    private ResourceListAdapter packageAdapter = null;
    /**
     * Latest non-null list given to setPackages, kept so onActivityCreated can apply data that
     * arrived before the view existed.
     */
    private List<ResourcePackage> packages = null;

    private ResourceListAdapter.OnPriceClickListener itemClickListener = null;
    private ShopHomeView.ResourceSelectListener packageSelectListener = null;

    /**
     * Keeps the adapter across view recreation, so a rebuilt view reuses the existing adapter and
     * its data instead of making a new one.
     */
    private boolean adapterCreated = false; // 是否已经创建adapter

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ShopResource.LayoutRes.fragment_resourse_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading animation starts on every view creation and is hidden at once when packages
        // were already received, so only a fragment still waiting for data keeps showing it.
        if (!adapterCreated) {
            packageAdapter = new ResourceListAdapter(getActivity());
            if (itemClickListener != null) {
                packageAdapter.setOnPriceClickListener(itemClickListener);
            }
            adapterCreated = true;
        }
        listView = (ListView) getView().findViewById(ShopResource.IdRes.resources_list);
        showLoading();
        listView.setAdapter(packageAdapter);
        listView.setOnItemClickListener(this);
        if (packages != null) {
            packageAdapter.setPackages(packages);
            hideLoading();
        }
    }

    public void setPackages(List<ResourcePackage> packages) {
        // Before the view exists, loadingLayout is still null and this call does nothing; a null
        // list also ends the spinner but keeps the previous data.
        hideLoading();
        if (packages != null) {
            this.packages = packages;
            if (packageAdapter != null) {
                packageAdapter.setPackages(this.packages);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Looks up the tapped row's package through the adapter; taps are ignored when no listener
        // is set or the item is null.
        ResourcePackage item = (ResourcePackage) packageAdapter.getItem(position);
        if (packageSelectListener != null && item != null) {
            packageSelectListener.onResourceSelected(item.category, item.id);
        }
    }

    public void showLoading() {
        // Looks the views up on each call, so the fragment's view must exist; in this code it is
        // called only from onActivityCreated.
        loadingLayout = (RelativeLayout) getView().findViewById(ShopResource.IdRes.loading_layout);
        loadingImage = (ImageView) getView().findViewById(ShopResource.IdRes.loading_image);
        loadingImage.setImageResource(ShopResource.DrawableRes.anim_loading);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void setPackageSelectListener(ShopHomeView.ResourceSelectListener listener) {
        this.packageSelectListener = listener;
    }

    public void setItemClickListener(ResourceListAdapter.OnPriceClickListener listener) {
        this.itemClickListener = listener;
        // The listener is stored even before the adapter exists, and onActivityCreated applies it
        // when the adapter is made.
        if (this.itemClickListener != null && packageAdapter != null) {
            packageAdapter.setOnPriceClickListener(this.itemClickListener);
        }
    }
}
