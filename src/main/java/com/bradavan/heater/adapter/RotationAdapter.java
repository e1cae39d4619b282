/*
 * Pager adapter for the banner: each page is a new ImageView that Glide fills from the URL at that
 * position, centre-cropped to fill the page.
 */
package com.bradavan.heater.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The banner: one ImageView a URL, loaded with Glide.
 */
public class RotationAdapter extends PagerAdapter {
    private ArrayList<String> urls;
    private Context context;

    public RotationAdapter(ArrayList<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a simple identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(urls.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, so pages that the pager drops do not build
        // up in the container.
        container.removeView((View) object);
    }
}
