/*
 * Lets an activity get a head image from either the gallery or the camera and hands it to
 * CropActivity. The host activity calls openPhoto or openCamera, then forwards its
 * onActivityResult and onRequestPermissionsResult values to resultCallBack and
 * requestPermissionCallBack. openCamera asks for storage permission, then camera permission, one
 * request at a time, and starts the capture only once both are granted. The capture URI is kept in
 * a field between takePhoto and resultCallBack. setBitMap passes a bitmap and a path on to the
 * listener registered with setOnPickerBitmapReques, if there is one.
 */
package com.bradavan.heater.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bradavan.heater.activity.CropActivity;

import java.io.File;

public class OpenPhotoOrCamera {

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    private Uri mTakePhotoUri;
    public static final int CAMERA_REQUEST_CAPTURE = 4;
    public static final int PHOTO_REQUEST_GALLERY = 5;
    private static OpenPhotoOrCamera openPhotoOrCamera;
    Activity activity;
    private OnPickerBitMapReques onPickerBitmapReques;

    /**
     * Only the first call builds the shared instance; later calls return it and ignore the
     * activity passed in, until toNull clears it.
     */
    public static OpenPhotoOrCamera getInstance(Activity activity) {
        if (openPhotoOrCamera == null) {
            synchronized (OpenPhotoOrCamera.class) {
                if (openPhotoOrCamera == null) {
                    openPhotoOrCamera = new OpenPhotoOrCamera(activity);
                }
            }
        }

        return openPhotoOrCamera;
    }
    public void toNull() {
        openPhotoOrCamera = null;
        onPickerBitmapReques = null;
    }

    private OpenPhotoOrCamera(Activity activity) {
        this.activity = activity;
    }

    private OpenPhotoOrCamera(Fragment f) {
        activity = f.getActivity();
    }

    public void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (activity != null)
            activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * The gallery branch ignores resultCode and needs only data: the returned intent, which
     * carries the picked image's URI, is retargeted to CropActivity and started. The camera branch
     * needs RESULT_OK and sends the saved capture URI as the extra "uri", because a capture with
     * EXTRA_OUTPUT writes to that location rather than returning the image in data.
     */
    public void resultCallBack(int requestCode, int resultCode, Intent data) {

        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                data.setClass(activity, CropActivity.class);
                activity.startActivity(data);
            }
        }
        if (requestCode == CAMERA_REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra("uri", mTakePhotoUri);
            activity.startActivity(intent);
        }
    }

    public void requestPermissionCallBack(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty array, which comes when the request is cancelled, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(activity, "权限被拒绝,无法启用相机", Toast.LENGTH_SHORT).show();
            }
        }
        // Granting storage calls openCamera again, which then moves on to the camera check. For
        // example, with storage granted but camera not yet granted, a second request goes out with
        // code 3, and a grant there reaches takePhoto.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(activity, "权限被拒绝,无法启用相机存储照片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openCamera() {
        // Storage permission is checked first so the capture file can be written. Camera
        // permission is checked second.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            takePhoto();
        }
    }

    public void setBitMap(Bitmap bitMap,String headPath) {
        if (onPickerBitmapReques != null)
            onPickerBitmapReques.onBitMap(bitMap,headPath);
    }

    public void setOnPickerBitmapReques(OnPickerBitMapReques onPickerBitmapReques) {
        this.onPickerBitmapReques = onPickerBitmapReques;
    }

    private void takePhoto() {
        File path = Environment.getExternalStorageDirectory();

        File dcim = new File(path, "DCIM");
        if (!dcim.exists()) {
            dcim.mkdir();
        }

        File mTakePhoto = new File(path, "head" + System.currentTimeMillis());

        Uri photoUri = null;
        // From Android 7, a file URI handed to another app throws, so a content URI is used
        // instead, taken from a FileProvider registered under the package name plus ".provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", mTakePhoto);

        } else {
            photoUri = Uri.fromFile(mTakePhoto);
        }
        // Kept in the field because resultCallBack runs later and needs it to find the photo.
        mTakePhotoUri = photoUri;

        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 指定拍照输出文件
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                mTakePhotoUri);

        activity.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CAPTURE);
    }

    public interface OnPickerBitMapReques {
        void onBitMap(Bitmap bitMap,String iconPath);
    }
}
