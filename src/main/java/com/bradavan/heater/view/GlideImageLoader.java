/*
 * Loads the image at a URI into an ImageView through Glide, with the request scoped to the given
 * activity and using the ALL disk cache strategy.
 */
package com.bradavan.heater.view;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideImageLoader {
    public static void displayImage(Activity activity,Uri uri, ImageView imageView){
        Glide.with(activity)// 调用Glide加载图片的方法
                .load(uri)// 传入图片 URI 地址
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存策略 原图和缩略图都缓存至本地
                .into(imageView);// 显示加载图片的 ImageView 控件
    }
}
