/*
 * Loads a remote image into an ImageView's background through DownloadImage, sized to the given
 * width and height. The callback shows the downloaded bitmap, or the caller's fallback bitmap bm
 * when the download returns null. It leaves the view untouched when both are null. Both callback
 * overloads apply the same handling, so the result does not depend on which one DownloadImage
 * invokes.
 */
package com.garrivex.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garrivex.R;
import com.garrivex.image.DownloadImage;
import com.garrivex.image.DownloadImageMode;

/**
 * 从网络下载图片
 */
public class ImageDownloadUtil {
    public static void getImage(final ImageView imageView, String url,
                                int width, int height, final Bitmap bm) {

        // Only width is checked. A width of 0 skips the download entirely and does not apply the
        // fallback bm either, so the view keeps whatever it showed. Height may still be 0 when
        // width is not.
        if (width != 0) {

            DownloadImage downloadImage = new DownloadImage();
            downloadImage.addTask(url, imageView, new DownloadImage.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                    if (imageBitmap != null) {
                        // The image is set as the view's background, not its source, so any src
                        // drawable set elsewhere still draws on top of it.
                        imageView.setBackgroundResource(R.color.transparent);

                        BitmapDrawable bd = new BitmapDrawable(imageBitmap);
                        if (bd != null) {

                            imageView.setBackgroundDrawable(bd);
                        } else {
                            imageView.setBackgroundResource(R.color.transparent);
                        }
                    } else {
                        // 下载失败时使用传入的默认图片
                        if (bm != null) {
                            imageView.setBackgroundResource(R.color.transparent);

                            BitmapDrawable bd = new BitmapDrawable(bm);
                            if (bd != null) {

                                imageView.setBackgroundDrawable(bd);
                            } else {
                                imageView
                                        .setBackgroundResource(R.color.transparent);
                            }
                        }
                    }
                }

                @Override
                public void imageLoaded(Bitmap imageBitmap,
                                        DownloadImageMode callBackTag) {
                    if (imageBitmap != null) {
                        imageView.setBackgroundResource(R.color.transparent);

                        BitmapDrawable bd = new BitmapDrawable(imageBitmap);
                        if (bd != null) {

                            imageView.setBackgroundDrawable(bd);
                        } else {
                            imageView.setBackgroundResource(R.color.transparent);
                        }
                    } else {
                        // 下载失败时使用传入的默认图片
                        if (bm != null) {
                            imageView.setBackgroundResource(R.color.transparent);

                            BitmapDrawable bd = new BitmapDrawable(bm);
                            if (bd != null) {

                                imageView.setBackgroundDrawable(bd);
                            } else {
                                imageView
                                        .setBackgroundResource(R.color.transparent);
                            }
                        }
                    }
                }
            });
            // doTask receives the size after addTask has registered the task and its callback.
            downloadImage.doTask(width, height);
        }
    }
}
