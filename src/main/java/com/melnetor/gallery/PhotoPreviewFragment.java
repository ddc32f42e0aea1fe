package com.melnetor.gallery;

import androidx.fragment.app.Fragment;

import com.melnetor.gallery.data.PhotoInfo;

/** The old gallery's photo preview; its back action hands the photo to the PreviewClickListener. */
public class PhotoPreviewFragment extends Fragment {

    public interface PreviewClickListener {
        void onPreviewBack(PhotoInfo photoInfo);
    }
}
