package com.melnetor.selfie;

import androidx.fragment.app.Fragment;

/**
 * Base of the selfie app's own pages (the home's lazily loaded pages build on it).
 */
public abstract class SelfieBaseFragment extends Fragment {
}
