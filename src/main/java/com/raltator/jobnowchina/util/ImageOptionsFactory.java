/*
 * Builds and caches the Universal Image Loader display options that image views pass to the
 * loader. Each public accessor builds its set once, on first call, from the same base() builder
 * and then returns that same instance. Only the placeholder drawable varies between sets, and only
 * the large-image set adds a fade-in. The accessors are synchronized on the class, so concurrent
 * first calls still build each set once.
 */
package com.raltator.jobnowchina.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.raltator.jobnowchina.R;

/**
 * Universal Image Loader display options shared by the app's image views. Every set caches in
 * memory and on disk and honours EXIF rotation; they differ in the placeholder shown while the
 * image loads, when the URL is empty and when loading fails.
 */
public final class ImageOptionsFactory {

    /**
     * Each set stays null until its accessor's first call and is never replaced afterwards.
     */
    private static DisplayImageOptions sAvatar;
    private static DisplayImageOptions sPersonAvatar;
    private static DisplayImageOptions sDefaultPhoto;
    private static DisplayImageOptions sLoadingImage;

    private ImageOptionsFactory() {
    }

    /** Avatars of users and companies: the generic avatar (ico_avatar) as placeholder. */
    public static synchronized DisplayImageOptions avatarOptions() {
        if (sAvatar == null) {
            sAvatar = base(R.drawable.ico_avatar).build();
        }
        return sAvatar;
    }

    /** A person's own avatar: the person placeholder (icon_personal_avatar). */
    public static synchronized DisplayImageOptions personAvatarOptions() {
        if (sPersonAvatar == null) {
            sPersonAvatar = base(R.drawable.icon_personal_avatar).build();
        }
        return sPersonAvatar;
    }

    /** Photos in grids, galleries and chats: pic_loading as placeholder. */
    public static synchronized DisplayImageOptions defaultPhotoOptions() {
        if (sDefaultPhoto == null) {
            sDefaultPhoto = base(R.drawable.pic_loading).build();
        }
        return sDefaultPhoto;
    }

    /** Large images such as banners: pic_loading as placeholder, faded in over 300 ms. */
    public static synchronized DisplayImageOptions loadingImageOptions() {
        if (sLoadingImage == null) {
            // The only set with a fade-in; the others use the loader's default displayer.
            sLoadingImage = base(R.drawable.pic_loading)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }
        return sLoadingImage;
    }

    /**
     * The single placeholder covers all three states: loading, empty URL and failure. RGB_565
     * decodes at 2 bytes per pixel with no alpha, half of ARGB_8888, so transparent images lose
     * their transparency.
     */
    private static DisplayImageOptions.Builder base(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
