/*
 * Base fragment for editable lists of downloaded resources. Subclasses override setupRecyclerView
 * to create their adapter, and onActivityCreated then shows or hides the empty view and tells the
 * DataStateListener whether there is data. setResources may come before or after the view exists:
 * it keeps the list for setupRecyclerView and also pushes it to an adapter that already exists.
 * getLoadState, setHasDataState and refreshEmptyState read and change the adapter's selection.
 */
package com.cydelor.shop.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.shop.ShopResource;
import com.cydelor.shop.model.TipBase;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

import java.util.List;

public class ResourceManagerFragment extends Fragment {
	public static interface DataStateListener {
		// 提供有效数据样式回调
		void onDataStateChanged(boolean dateState);
	}

	protected RecyclerView recyclerView;
	// 加载状态
	protected int loadState;
	// 无数据提示视图
	protected RelativeLayout emptyLayout;
	// 数据状态监听
	protected DataStateListener dataListener;

	public ResourceManagerAdapter resourceAdapter;
	protected List<TipBase> resources;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ShopResource.LayoutRes.fragment_resource_manager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		emptyLayout = (RelativeLayout) getView().findViewById(
				ShopResource.IdRes.null_data_rl);
		// 构造列表视图，填充数据
		setupRecyclerView();
		// Reads the adapter's own list, so setupRecyclerView must have created resourceAdapter by
		// this point; the base version leaves it null.
		boolean hasData = resourceAdapter.resources.size() > 0 ? true : false;
		// 有无数据的视图状态显隐
		if (hasData) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}

		// 若有视图数据
		if (dataListener != null) {
			dataListener.onDataStateChanged(hasData);
		}
	}

	/**
	 * Subclasses override this to create and bind resourceAdapter; the default does nothing.
	 */
	protected void setupRecyclerView() {
		return;
	}

	// 获得加载状态
	public int getLoadState() {
		// Returns 0 with no adapter or no items, 1 when fewer items are selected than shown, and 2
		// when all are; for example, 3 of 5 selected gives 1.
		if (resourceAdapter == null || resourceAdapter.resources.size() <= 0) {
			loadState = 0; // 无数据
		} else if (resourceAdapter.getSelectedCount() < resourceAdapter
				.getItemCount()) {
			loadState = 1; // 非全选
		} else {
			loadState = 2; // 全选
		}
		return loadState;
	}

	// 设置资源数据配置
	public void setResources(List<TipBase> list, DataStateListener listener) {
		dataListener = listener;
		resources = list;
		if (resourceAdapter != null)
			resourceAdapter.setResources(resources);
	}

	// 设置全选状态
	public void setHasDataState(boolean allSelected) {
		// Selects or clears every item, then redraws all rows.
		resourceAdapter.setAllSelected(allSelected);
		resourceAdapter.notifyDataSetChanged();
	}

	// 删除选中项并刷新空数据状态
	public void refreshEmptyState() {
		// Deletes the selected items through the adapter first, then shows the empty view if
		// nothing is left.
		resourceAdapter.deleteSelected();
		// 无数据显隐
		if (resourceAdapter.resources.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

}
