/*
 * Static helpers used across the screens. Most are pure text or number conversions, but a few read
 * app-wide state: pixel sizes take the density from the App context, or from system resources when
 * that is null, and the net-job test compares against an app string resource. clearCache ties
 * together three stores: the image loader's memory and disk caches, the cache folders on disk, and
 * JSHttp's saved answers. It deletes files synchronously on the caller's thread. Dates use the
 * device time zone and the default locale. The icon lookups map free text to drawable ids by
 * keywords, so the order of their checks decides the result.
 */
package com.raltator.jobnowchina.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.BuildConfig;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display helpers: dp to pixels, screen size, app and cache facts, the text forms of amounts,
 * times and numbers that the screens show, the drawable that stands for a job or transaction
 * type, and the password hash sent to the server.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    // ---------------------------------------------------------------- dp and screen

    /**
     * dp to whole pixels on the app's screen density, rounded to the nearest pixel (negative values
     * stay negative). The five names are the same conversion.
     */
    public static int dpToPx(float dp) {
        // applyDimension multiplies by the density, so 10 dp at density 2.0 is 20.0 px. Math.round
        // rounds halves up, so 10.5 becomes 11 and -10.5 becomes -10.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics());
        return Math.round(px);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A null context falls back to resources(), which in turn falls back to system resources.
        return (context != null ? context.getResources() : resources()).getDisplayMetrics();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private static Resources resources() {
        Context context = App.getAppContext();
        // Before App has a context, system resources still give the screen's metrics and density.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    // ---------------------------------------------------------------- app and cache

    /**
     * The app's cache folder: the external one when external storage is mounted, otherwise the
     * internal one. Images are cached under its netImage/.
     */
    public static String getCacheDirPath(Context context) {
        File dir = null;
        // The external folder is used only while storage is mounted. getExternalCacheDir can still
        // return null, and the next check covers that case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // context must be non-null. It is used above with no check.
        return dir.getAbsolutePath();
    }

    /**
     * Empties the caches the user can clear from the settings: the image caches (memory and
     * disk), the files in the cache folders and the saved server answers (JSHttp). Runs on the
     * calling thread; file errors are skipped.
     */
    public static void clearCache(Context context) {
        try {
            ImageLoader loader = ImageLoader.getInstance();
            // Clearing is skipped when the loader has not been set up. Any other failure is
            // logged, so the file and server caches below are still cleared.
            if (loader.isInited()) {
                loader.clearMemoryCache();
                loader.clearDiskCache();
            }
        } catch (Exception e) {
            Logger.error("DisplayUtils", "clear image cache: " + e);
        }
        // When external storage is not in use, both calls reach the same internal folder and the
        // second pass finds it already empty. The folders themselves are kept; only their contents
        // go.
        deleteContents(new File(getCacheDirPath(context)));
        deleteContents(context.getCacheDir());
        JSHttp.clearCaches(context);
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a path that is not a folder or on an I/O error, and that ends
        // the call quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are removed first because File.delete removes a folder only when it is
            // empty.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            // A file that will not delete is only logged, and the loop goes on with the rest.
            if (!f.delete()) {
                Logger.debug("DisplayUtils", "not deleted: " + f);
            }
        }
    }

    /** The app's label from the manifest. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // With no ApplicationInfo the result is "" rather than null.
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /** The version name, e.g. "2.1.1". */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to the build's own version name when the package lookup fails or gives no
        // name.
        return info != null && info.versionName != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    /** The version sent with login and registration: the version name. */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** Version name, code and build flavor, e.g. "2.1.1(1609230569)customer_wandoujia". */
    public static String getFullVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // A code of 0 or less from the package counts as missing, and the build's code is used
        // instead.
        long code = info != null && info.versionCode > 0 ? info.versionCode : BuildConfig.VERSION_CODE;
        return getVersionName(context) + "(" + code + ")" + BuildConfig.FLAVOR;
    }

    private static PackageInfo packageInfo(Context context) {
        // Looks up the app's own package. A missing package or a package-manager runtime error
        // both give null, so callers fall back to BuildConfig.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- passwords

    /**
     * The form in which a login or trade password goes to the server: the lower-case hex MD5 of
     * account + password (UTF-8), salting the password with the account it belongs to. The
     * account is the full stored account (User.account, AccountParam.getValue()). null parts
     * count as "".
     */
    public static String encryptPassword(String account, String password) {
        // Account "a" with password "b" hashes the text "ab". Any change to the order, the null
        // handling or the charset changes every hash this sends.
        String text = (account == null ? "" : account) + (password == null ? "" : password);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The 0xf mask after the shift
                // removes sign extension, so byte 0xA5 (-91) gives "a" then "5", and 16 bytes give
                // 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform requires both MD5 and UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    /** Same as {@link #encryptPassword(String, String)}. */
    public static String encrypt(String account, String password) {
        return encryptPassword(account, password);
    }

    // ---------------------------------------------------------------- amounts and numbers

    /** An amount of yuan with two decimals, rounded half up: 12.5f gives "12.50". */
    public static String formatAmount(float amount) {
        // Float.toString gives the shortest decimal that reads back as the same float. So 1.005f
        // rounds from "1.005" to "1.01", whereas new BigDecimal(1.005f) holds 1.00499999… and
        // would give "1.00".
        return new BigDecimal(Float.toString(amount)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Same as {@link #formatAmount(float)}. */
    public static String formatMoney(float amount) {
        return formatAmount(amount);
    }

    /**
     * A bank card number with all but its last four digits hidden, in groups of four:
     * "6222020200112233445" gives "**** **** **** 3445". Up to four digits are shown as they are.
     */
    public static String maskCardNumber(String cardNo) {
        if (cardNo == null) {
            return "";
        }
        // Only spaces are removed; dashes or other separators stay and count toward the length.
        // Any input longer than four characters gets the same three masked groups: "12345" gives
        // "**** **** **** 2345".
        String digits = cardNo.replace(" ", "").trim();
        if (digits.length() <= 4) {
            return digits;
        }
        return "**** **** **** " + digits.substring(digits.length() - 4);
    }

    /**
     * An ID number with its middle hidden: the first three and last four characters are kept,
     * e.g. "11010519491231002X" gives "110***********002X". Seven characters or fewer are kept.
     */
    public static String formatIdNumber(String idNo) {
        if (idNo == null) {
            return "";
        }
        String s = idNo.trim();
        if (s.length() <= 7) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, 3));
        // One asterisk per hidden character keeps the input's length: 18 characters give 3 kept,
        // 11 hidden and 4 kept.
        for (int i = 3; i < s.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - 4)).toString();
    }

    /**
     * A mobile number for display: the area-code prefix of stored accounts (00086 or +86) is
     * dropped and, as MyCard does, the middle four of eleven digits are hidden:
     * "0008613800138000" gives "138****8000". Other text is returned trimmed.
     */
    public static String formatMobileNo(String mobile) {
        if (mobile == null) {
            return "";
        }
        String s = mobile.trim();
        // The length check keeps a bare "00086" unchanged, while "+86" alone becomes "".
        if (s.startsWith("00086") && s.length() > 5) {
            s = s.substring(5);
        } else if (s.startsWith("+86")) {
            s = s.substring(3);
        }
        // Only exactly eleven digits are masked. A number with a space or a dash inside, or of any
        // other length, is returned unmasked.
        if (s.length() == 11 && TextUtils.isDigitsOnly(s)) {
            return s.substring(0, 3) + "****" + s.substring(7);
        }
        return s;
    }

    // ---------------------------------------------------------------- times

    /** millis in pattern (local time zone); "" for 0, which stands for "no time". */
    public static String formatDate(long millis, String pattern) {
        // Only 0 is treated as empty here; a negative time is still formatted.
        if (millis == 0) {
            return "";
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** "yyyy-MM-dd"; "" for 0. */
    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** Same as {@link #formatDate(long, String)}. */
    public static String formatDateTime(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /** "yyyy-MM-dd HH:mm"; "" for 0. */
    public static String formatDateTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    /** A transaction or record time, "yyyy-MM-dd HH:mm:ss"; "" for 0. */
    public static String formatTimestamp(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A list row's time, as short as the date allows: "HH:mm" today, "MM-dd HH:mm" earlier this
     * year, "yyyy-MM-dd" before; "" for 0 or less.
     */
    public static String formatTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // The year is compared first because DAY_OF_YEAR repeats every year. A later day in the
        // same year, even a future one, gets "MM-dd HH:mm".
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return formatDate(millis, "yyyy-MM-dd");
        }
        if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return formatDate(millis, "HH:mm");
        }
        return formatDate(millis, "MM-dd HH:mm");
    }

    /**
     * How long ago millis was: "刚刚" under a minute (or in the future), "N分钟前" under an hour,
     * "N小时前" under a day, "N天前" under 30 days, then the date "yyyy-MM-dd"; "" for 0 or less.
     */
    public static String formatDiffTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        // Example: a diff of 90 minutes is not under an hour but is under a day. 90/60 rounds down
        // to 1, giving "1小时前". Every branch rounds down the same way.
        long diff = System.currentTimeMillis() - millis;
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return (diff / minute) + "分钟前";
        } else if (diff < day) {
            return (diff / hour) + "小时前";
        } else if (diff < 30 * day) {
            return (diff / day) + "天前";
        }
        return formatDate(millis, "yyyy-MM-dd");
    }

    // ---------------------------------------------------------------- icons

    /** Map-marker name of a single friend (MapController2's type names). */
    public static final String MARKER_FRIEND = "FRID";
    /** Map-marker name of a job intent. */
    public static final String MARKER_JOB_INTENT = "JOBINTENT";

    /**
     * The map-marker icon for a marker name: a friend ("FRID") icon_frid, a job intent
     * ("JOBINTENT") icon_intent, a job type name (see {@link #getJobTypeIcon(String)}) icon_job;
     * 0 for an empty name.
     */
    public static int getIconResId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // The match ignores case, so "frid" also counts. Any other non-empty name, not only a job
        // type name, gets icon_job.
        if (MARKER_FRIEND.equalsIgnoreCase(name)) {
            return R.drawable.icon_frid;
        }
        if (MARKER_JOB_INTENT.equalsIgnoreCase(name)) {
            return R.drawable.icon_intent;
        }
        return R.drawable.icon_job;
    }

    /**
     * The icon of a job type name (QuickJob.getType()): the net-job icon (icon_intent_netjob) for
     * the net-job type (R.string.job_net, or a name with "网络"), the part-time job icon
     * (icon_partjob) for any other type; 0 for an empty name.
     */
    public static int getJobTypeIcon(String typeName) {
        if (TextUtils.isEmpty(typeName)) {
            return 0;
        }
        return isNetJobType(typeName) ? R.drawable.icon_intent_netjob : R.drawable.icon_partjob;
    }

    /** Same as {@link #getJobTypeIcon(String)}. */
    public static int getJobIconRes(String typeName) {
        return getJobTypeIcon(typeName);
    }

    /** The icon of a job category tag by its name (home menu); same as {@link #getJobTypeIcon(String)}. */
    public static int getIconByName(String name) {
        return getJobTypeIcon(name);
    }

    private static boolean isNetJobType(String typeName) {
        String name = typeName.trim();
        // The substring test comes first, so it works without a context. The resource test needs
        // the App context and uses exact, case-sensitive equality after trimming.
        if (name.contains("网络")) {
            return true;
        }
        Context context = App.getAppContext();
        if (context != null) {
            try {
                return name.equals(context.getString(R.string.job_net));
            } catch (Resources.NotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The icon of a transaction type label (TransationItem.typeName), by its wording: withdrawal
     * (提现) icon_withdraw_item, recharge (充值) icon_charge, deposit return (返还)
     * icon_deposit_return, frozen deposit (冻结) ico_frezee, deposit payment (押金)
     * icon_pay_deposit, fee (手续费) ico_trans; 0 for anything else.
     */
    public static int getIconByTypeName(String typeName) {
        if (TextUtils.isEmpty(typeName)) {
            return 0;
        }
        // The order of the tests matters when a label holds more than one keyword. "押金返还" contains
        // both 押金 and 返还, and it gets icon_deposit_return because 返还 is tested before 押金. A label
        // with both 提现 and 手续费 gets the withdrawal icon.
        if (typeName.contains("提现")) {
            return R.drawable.icon_withdraw_item;
        } else if (typeName.contains("充值")) {
            return R.drawable.icon_charge;
        } else if (typeName.contains("返还")) {
            return R.drawable.icon_deposit_return;
        } else if (typeName.contains("冻结")) {
            return R.drawable.ico_frezee;
        } else if (typeName.contains("押金")) {
            return R.drawable.icon_pay_deposit;
        } else if (typeName.contains("手续费")) {
            return R.drawable.ico_trans;
        }
        return 0;
    }

    // ---------------------------------------------------------------- input

    /**
     * False, with the tip as a toast and the focus moved to the field, when the field is empty or
     * blank; true otherwise.
     */
    public static boolean validateInput(EditText field, int tipResId) {
        if (field == null) {
            return false;
        }
        CharSequence text = field.getText();
        // Text of only spaces counts as empty. The field's own text is never trimmed or changed.
        if (text == null || text.toString().trim().length() == 0) {
            Toast.makeText(field.getContext(), tipResId, Toast.LENGTH_SHORT).show();
            field.requestFocus();
            return false;
        }
        return true;
    }
}
