/*
 * Popup offering camera, album or cancel. The first two close the popup and start an activity for
 * a result from the host activity. The host must pass its onActivityResult arguments to
 * handleImageResult. That method turns the camera bitmap or the picked image into a local file
 * path, stores it in imagePath and then calls the listener. New files go into the app cache
 * directory under time-based names.
 */
package com.cyrotec.god.view.popups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择照片弹窗：拍照或从相册选择，结果的本地路径放在 imagePath
 */
public class ChoosePhotoPopup extends BaseDialog {

    /**
     * Told apart in handleImageResult; they must not clash with other request codes the host
     * activity uses.
     */
    private static final int REQUEST_CAMERA = 0x101;
    private static final int REQUEST_ALBUM = 0x102;

    // 选中或拍摄的图片路径
    public String imagePath;

    private OnCameraFaceSelectListener mListener;

    public ChoosePhotoPopup(BaseActivity activity, OnCameraFaceSelectListener listener) {
        super(activity);
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cv_choose_photo_pp;
    }

    @Override
    public void beforeShow() {
        // Each button dismisses before starting the next activity, so the popup is already gone
        // when the result comes back.
        mViewHolder.setOnClickListener(R.id.btn_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // No output Uri is supplied, which decides how handleImageResult must read the
                // camera result.
                mContext.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        mViewHolder.setOnClickListener(R.id.btn_album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mContext.startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        mViewHolder.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 在 Activity 的 onActivityResult 中调用
     */
    public void handleImageResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results with no Intent leave imagePath unchanged and skip the
        // listener.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // 未指定输出文件时，相机在 "data" 中返回图片
            Bundle extras = data.getExtras();
            Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
            if (bitmap != null) {
                // The bitmap from the extras is only a small thumbnail; it is written out as a
                // JPEG at quality 100.
                path = saveBitmap(bitmap);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            Uri uri = data.getData();
            if (uri != null) {
                // A file Uri already names a path and is used as is. Any other scheme, such as
                // content, is copied into the cache first.
                path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
            }
        }
        // The listener fires only when a path was produced; after a failed save or copy, imagePath
        // keeps its old value.
        if (path != null) {
            imagePath = path;
            if (mListener != null) {
                mListener.onSelectFinish();
            }
        }
    }

    private File newCacheFile() {
        // Names come from the current millisecond, e.g. photo_<millis>.jpg, inside getCacheDir.
        return new File(mContext.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Writes the bitmap to a new cache file and gives its absolute path, or null if writing
     * throws.
     */
    private String saveBitmap(Bitmap bitmap) {
        File file = newCacheFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 相册返回的 content Uri 复制到缓存目录
    private String copyToCache(Uri uri) {
        File file = newCacheFile();
        // try-with-resources closes both streams. The copy runs 8 KB at a time until read returns
        // -1.
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called only after imagePath has been set, so the path can be read from the popup inside
     * onSelectFinish.
     */
    public interface OnCameraFaceSelectListener {
        void onSelectFinish();
    }
}
