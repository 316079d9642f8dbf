/*
 * One page of an image pager: loads the image at the given URI into a zoomable view, scaled down
 * to the screen when needed, and turns a confirmed single tap into a toggleBars call on a parent
 * DocumentPagerFragment. It also reports the screen to analytics.
 */
package com.lordavia.photoscanner.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.util.BitmapUtils;
import com.lordavia.ad.utils.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class DocumentPreviewFragment extends BaseFragment {

    private Uri imageUri;
    private ImageViewTouch imageView;

    static String uriKey = "photo_uri";
    static String widthKey = "width";
    static String heightKey = "height";


    public static Fragment newInstance(Uri uri, int width, int height) {
        Fragment fragment = new DocumentPreviewFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(uriKey, uri);
        // The size is stored only when both sides are positive; otherwise onViewReady reads the
        // default of 0 for each.
        if (width > 0 && height > 0) {
            arguments.putInt(widthKey, width);
            arguments.putInt(heightKey, height);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document;
    }


    @Override
    protected void onViewReady(Bundle savedInstanceState) {

        imageUri = getArguments().getParcelable(uriKey);

        imageView = findView(R.id.thumbnail);
        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // Only a DocumentPagerFragment parent gets the tap; under any other parent the tap
                // does nothing.
                if (getParentFragment() instanceof DocumentPagerFragment) {
                    ((DocumentPagerFragment) getParentFragment()).toggleBars();
                }
            }
        });

        RequestCreator creator = Picasso.with(getContext()).load(imageUri);
        int pw = getArguments().getInt(widthKey, 0);
        int ph = getArguments().getInt(heightKey, 0);
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        int screenHeight = ScreenUtils.getScreenHeight(getActivity());
        int[] fitSize = BitmapUtils.fitSize(new int[]{pw, ph}, new int[]{screenWidth, screenHeight});
        // A resize is requested only when the fitted size differs from the stored one, and
        // onlyScaleDown keeps Picasso from enlarging small images.
        if (fitSize[0] != pw || fitSize[1] != ph) {
            creator = creator.resize(fitSize[0], fitSize[1]).onlyScaleDown();
        }
        creator.into(imageView);

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "文档查看界面");
    }
}
