/*
 * Builds one selection page of four pictures. The page index arrives in the argument bundle and is
 * read in onCreate. onCreateView then maps each slot to a picture index, shows a lock on locked
 * pictures that are not yet rewarded, loads the thumbnail, and tags the views with that index for
 * the activity's click handlers.
 */
package com.pellerel.coloringglittermermaid.selection;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mirera.mirera.ImageSaver;
import com.google.android.gms.common.util.ArrayUtils;
import com.pellerel.coloringglittermermaid.R;
import com.pellerel.coloringglittermermaid.b.FileUtil;
import com.pellerel.coloringglittermermaid.b.ImageLoader;

public class PageFragment extends Fragment {
    private int pageIndex;

    /**
     * Picture indexes that start locked. For example, 9 sits on page 2, slot 1 (2*4+1).
     */
    int[] lockedPicIds = {9,10,12,15,16,17,21,22,24,26,29,30,32,37,39,40,43,45,46,48,52,56,57,58,59};

    static PageFragment newInstance(int pageIndex) {
        PageFragment fragment = new PageFragment();

        // Pass the page index as an argument.
        Bundle args = new Bundle();
        args.putInt("pageI", pageIndex);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Prefers a bitmap from ImageSaver in the "bitmaps" folder, named for example "1_pic_11m.png"
     * for picture 11. When that returns null it falls back to ImageLoader with "1/pic_m/11".
     */
    private Bitmap loadPageBitmap(int position) {
        Bitmap newBitmap = new ImageSaver(getActivity())
                .setFileName("1_pic_" + position + "m.png")
                .setFolderName("bitmaps")
                .loadBitmap();
        if (newBitmap != null)
            return newBitmap;

        return ImageLoader.loadBitmap(getActivity(), "1/pic_m/" + position);
    }

    // Inflate the page view and fill in its four pictures
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view from the layout XML
        View rootView = inflater.inflate(R.layout.selection_fragment, null);

        // Setup the relevant image views inside the GridLayout
        for (int i = 0; i < 4; i++) {
            Resources resources = getResources();
            // Views are looked up by built names such as imageView2 and imageViewlock2, so the
            // layout must use those names for slots 0 to 3.
            ImageView ivPic = rootView.findViewById(resources.getIdentifier("imageView" + Integer.toString(i), "id", getActivity().getPackageName()));
            ImageView ivLock = rootView.findViewById(resources.getIdentifier("imageViewlock" + Integer.toString(i), "id", getActivity().getPackageName()));

            // Page 14, slot 3 gives 59, the highest index reached, since the adapter sends only
            // pages 0 to 14 here.
            int picI = pageIndex * 4 + i;

            if ((ArrayUtils.contains(lockedPicIds, picI)) && (!FileUtil.isPicRewarded(getActivity(), picI))) {
                ivLock.setVisibility(View.VISIBLE);
            } else {
                ivLock.setVisibility(View.GONE);
            }

            Bitmap bitmap = loadPageBitmap(picI);

            ivPic.setImageBitmap(bitmap);

            // SelectionActivity reads these tags back as the picture index: onImageClick from the
            // picture and onImageLockClick from the lock.
            ivPic.setTag(picI);
            ivLock.setTag(picI);
            // Setting the lock's id to the picture index lets unlockRewardedPic find it with
            // findViewById(unlockPicId).
            ivLock.setId(picI);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store instance variables based on arguments passed
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("pageI");
        }
    }
}
