/*
 * Crop screen. init takes the image Uri from the intent data, or from the "uri" extra when there
 * is none, and shows it. Confirm decodes the full image, cuts the largest centred square, scales
 * it to SIZE by SIZE, writes it as a JPEG in the cache directory, and passes the bitmap and the
 * file path to OpenPhotoOrCamera. Both buttons close the screen; confirm does so after the crop,
 * whether or not the crop failed.
 */
package com.bradavan.heater.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.heater.R;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.OpenPhotoOrCamera;
import com.bradavan.heater.view.GlideImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picked (data Uri) or taken (extra "uri") photo, crops it to a centred square, saves
 * it as a JPEG and hands both to OpenPhotoOrCamera.
 */
public class CropActivity extends BaseActivity {
    /**
     * Side in pixels of the saved square image.
     */
    private static final int SIZE = 300;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_crop)
    ImageView ivCrop;
    private Uri uri;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_crop;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.crop);
        tvRight.setText(R.string.confirm);
        tvRight.setVisibility(View.VISIBLE);
        uri = getIntent().getData() != null ? getIntent().getData() : (Uri) getIntent().getParcelableExtra("uri");
        GlideImageLoader.displayImage(this, uri, ivCrop);
    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.iv_left, R.id.tv_right})
    public void onClick(View view) {
        if (view.getId() == R.id.tv_right) {
            crop();
        }
        finish();
    }

    private void crop() {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            // For a 400 by 300 image, side is 300, and the square starts at x = (400 - 300) / 2 =
            // 50 and y = 0.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            Bitmap head = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
            // The current time in the name gives each crop its own file.
            File file = new File(getCacheDir(), "head" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            OpenPhotoOrCamera.getInstance(this).setBitMap(head, file.getAbsolutePath());
        } catch (Exception e) {
            Init.showLog(this, e.toString());
            Init.showToast(getString(R.string.crop_failure));
        }
    }
}
