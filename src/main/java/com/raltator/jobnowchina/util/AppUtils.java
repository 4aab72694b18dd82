/*
 * Stateless static helpers, each independent of the others, sharing a few conventions. A time of 0
 * means "not set" and yields "" or 0. Helpers that need resources but get no Context use
 * App.getAppContext() and fall back to an empty or built-in text when it is null. getVideoFrame
 * blocks, so it must run off the UI thread. executeTask runs tasks in parallel on the shared pool.
 */
package com.raltator.jobnowchina.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Small helpers used across the app: date text, collections, view effects, video frames, the
 * clipboard, links and background tasks.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** Colour laid over an image while it uploads or after its upload failed. */
    public static final int TINT_GRAY = 0x99808080;

    private AppUtils() {
    }

    // ---------------------------------------------------------------- dates

    /** millis in pattern (local time zone); "" for 0, which stands for "no time". */
    public static String formatTime(long millis, String pattern) {
        if (millis == 0) {
            return "";
        }
        // A new SimpleDateFormat is made per call because the class is not thread-safe. An invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Same as {@link #formatTime(long, String)}. */
    public static String formatDate(long millis, String pattern) {
        return formatTime(millis, pattern);
    }

    /** text read with pattern (local time zone), or null when text is empty or does not fit. */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // parse reads only as much text as matches, so trailing characters are ignored. The
            // format is lenient by default, so out-of-range fields such as month 13 roll over
            // rather than fail.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A period of months as the duration picker writes it, "yyyy-MM 至 yyyy-MM"; an end of 0
     * (none given) reads as the "now" label (R.string.now), and a start of 0 gives "".
     */
    public static String formatYearMonthRange(long start, long end) {
        if (start == 0) {
            return "";
        }
        String endText;
        if (end == 0) {
            Context context = App.getAppContext();
            // The built-in text is used only when the application context is not yet available.
            endText = context != null ? context.getString(R.string.now) : "至今";
        } else {
            endText = formatTime(end, "yyyy-MM");
        }
        return formatTime(start, "yyyy-MM") + " 至 " + endText;
    }

    /**
     * Whole years from a birth time to today; 0 for a birth time of 0 (none given) or in the
     * future. Birth times before 1970 are negative and count as usual.
     */
    public static int getAgeFromBirthTime(long birthMillis) {
        if (birthMillis == 0 || birthMillis > System.currentTimeMillis()) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        // The difference in years, minus one when this year's birthday is still ahead. For
        // example, born on day 20 of a month and today being day 19 of that same month gives one
        // year less.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // Clamps at zero; the future-time check above already rules out a negative birth-to-now
        // span.
        return Math.max(age, 0);
    }

    /**
     * The text of a gender code as the server sends it (as Person.getGender reads it): "1" male,
     * "2" female, anything else secret; the texts are R.string.gender_male, gender_female and
     * secrecy.
     */
    public static String getGenderText(String gender) {
        int res = R.string.secrecy;
        // Trimmed, so " 1 " still reads as male. Null and any other code fall through to secrecy.
        if ("1".equals(gender == null ? null : gender.trim())) {
            res = R.string.gender_male;
        } else if ("2".equals(gender == null ? null : gender.trim())) {
            res = R.string.gender_female;
        }
        Context context = App.getAppContext();
        // Without an application context the result is "" whatever the code.
        return context == null ? "" : context.getString(res);
    }

    // ---------------------------------------------------------------- collections

    public static boolean isCollectionEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** The size, 0 for null. */
    public static int sizeOfCollection(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    // ---------------------------------------------------------------- views

    /** Lays a translucent grey over the image (cleared with clearColorFilter()). */
    public static void tintGray(ImageView view) {
        if (view != null) {
            // SRC_ATOP paints the colour only over the image's own opaque pixels, so transparent
            // parts stay clear.
            view.setColorFilter(TINT_GRAY, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Draws the view and its children in grey scale (true) or in colour again (false). */
    public static void setGrayscale(View view, boolean gray) {
        if (view == null) {
            return;
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every colour to its grey value.
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // The paint applies to the whole hardware layer, children included. LAYER_TYPE_NONE
            // drops the layer, and the filter goes with it.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /** Same as {@link DrawableUtils#createRoundedDrawable(int, float[])}. */
    public static Drawable createRoundedDrawable(int color, float[] radii) {
        return DrawableUtils.createRoundedDrawable(color, radii);
    }

    /** The status bar's height in pixels, 0 if the platform does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looked up by name among the platform's resources; getIdentifier returns 0 when the name
        // is unknown.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The height now covered by the soft keyboard: the window's height less the bottom of its
     * visible frame; 0 when nothing covers it.
     */
    public static int getKeyboardHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // For example, a root view 2000 px tall whose visible frame ends at 1200 px gives 800.
        // Math.max clamps the result to 0 when the frame reaches past the root.
        int height = decor.getRootView().getHeight() - visible.bottom;
        return Math.max(height, 0);
    }

    /**
     * The free height below the list's last row (rows include headers), for sizing an empty view
     * that fills the rest of the list; the list's height when it has no rows, and 0 if full.
     */
    public static int getRemainingHeight(ListView listView) {
        int used = listView.getPaddingTop();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Uses the largest bottom among the rows currently laid out, or the top padding when
            // there are none. For example, a 1000 px list without padding whose last row ends at
            // 700 leaves 300.
            used = Math.max(used, listView.getChildAt(i).getBottom());
        }
        return Math.max(listView.getHeight() - listView.getPaddingBottom() - used, 0);
    }

    /**
     * Whether a point given in window coordinates (as MotionEvent.getX()/getY() in an activity's
     * dispatchTouchEvent) lies on the view. A null, unattached or hidden view has no point.
     */
    public static boolean isPointInView(View view, float x, float y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        // The view's top-left corner in window coordinates. The right and bottom edges are
        // exclusive in the test below.
        view.getLocationInWindow(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * A frame of a video near its start, scaled and cropped to width x height; null when it cannot
     * be read. url is an http(s) URL, a file:// URI or a plain path. Slow: call it off the UI thread.
     */
    public static Bitmap getVideoFrame(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Network URLs go through the overload that takes request headers, passed here as
                // an empty map.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else if (url.startsWith("file://")) {
                retriever.setDataSource(Uri.parse(url).getPath());
            } else {
                retriever.setDataSource(url);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            if (width > 0 && height > 0) {
                // OPTIONS_RECYCLE_INPUT recycles the full frame once the cropped copy is made, so
                // only the returned bitmap stays in memory.
                return ThumbnailUtils.extractThumbnail(frame, width, height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            return frame;
        } catch (Exception e) {
            Logger.error(TAG, "video frame of " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return, so the retriever's native
            // resources are always released.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** A copy of bitmap with corners rounded to radius pixels; null for null. */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel so the cut-off corners can be transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // The white rounded rectangle acts as a mask. SRC_IN then keeps the bitmap's pixels only
        // where the mask was drawn.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    // ---------------------------------------------------------------- system

    /** Puts text on the clipboard. */
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // "text" is only the clip's label. A null text is stored as an empty clip.
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * Opens url in the browser (or whatever app handles it), from the top activity or, without
     * one, from the application context in a new task. Empty urls and urls nothing handles are
     * ignored.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        // An activity context needs no extra flag. Starting from the application context needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            context = App.getAppContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught; it is logged and not shown to the user.
            Logger.error(TAG, "no app opens " + url);
        }
    }

    /** Starts task without parameters on the shared thread pool (AsyncTask.THREAD_POOL_EXECUTOR). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void executeTask(AsyncTask task) {
        // Unlike execute(), whose default executor runs tasks one at a time, this lets tasks run
        // in parallel. A task can be executed only once, and a second call throws.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
