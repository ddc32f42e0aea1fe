package com.cydelor.challenge.base;

import androidx.fragment.app.Fragment;

/** Base of the community's pages; pageVisible tells whether the page is the one in front. */
public abstract class BaseFragment extends Fragment {
    protected boolean pageVisible = true;
}
