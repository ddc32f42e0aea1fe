package com.cydelor.challenge.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Base of the community's pages; pageVisible tells whether the page is the one in front. The
 * screens a page opens for a result answer its host activity with the page's own request code, and
 * the host hands the result to the page.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean pageVisible = true;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityForResult(intent, requestCode);
    }
}
