/*
 * Shows one image from a URL at full size, with zooming handled by PhotoViewAttacher. newInstance
 * stores the URL in the arguments and onCreate reads it back. onCreateView attaches the zoom
 * helper to the image view, and onActivityCreated starts the Volley ImageLoader request whose
 * listener fills that view and attacher.
 */
package com.evvizo.newtiku.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.photoview.PhotoViewAttacher;
import com.evvizo.newtiku.until.VolleyUility;

public class ImageDetailFragment extends Fragment {
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoAttacher;

    private ImageLoader imageLoader;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // imageUrl stays null when the fragment has no arguments, for example when it is built
        // without newInstance.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        photoAttacher = new PhotoViewAttacher(imageView);

        photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap on the image finishes the hosting activity, which closes the viewer.
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = NewVideo.getInstance().getImageLoader();

        // Runs after onCreateView, so imageView and photoAttacher already exist when the listener
        // receives the image.
        imageLoader.get(imageUrl, VolleyUility.getSimpleImageListener(
                imageView, photoAttacher));
    }
}
