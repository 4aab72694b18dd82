/*
 * Application subclass that sets up shared services once at process start and exposes itself
 * through a static context. onCreate seeds default coordinates, stores this App in appContext,
 * then sets up image loading and the video folder, may start file cleanup and IM login, and
 * initializes maps, the crash handler and share-platform keys. getAppContext and getInstance
 * return null until onCreate has stored the instance. The public location and pageIndex fields are
 * plain mutable state for other code to read and overwrite.
 */
package com.raltator.jobnowchina;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.amap.api.maps.MapsInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.raltator.jobnowchina.util.CrashHandler;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.imkit.IMManager;
import com.raltator.jobnowchina.imkit.IMService;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.upload.FileService;
import com.raltator.jobnowchina.video.DeviceCapabilities;
import com.raltator.jobnowchina.video.VideoPathManager;
import com.umeng.socialize.PlatformConfig;

import java.io.File;

import org.litepal.LitePalApplication;

public class App extends LitePalApplication{

    /**
     * Set only in onCreate and only to this App, which is what lets getInstance cast it.
     */
    static Context appContext = null;

    public double longitude = 0;
    public double latitude = 0;
    public String cityName = "";
    public String districtName="";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Defaults from Constant.GDHK that hold until other code writes a real location.
        longitude = Constant.GDHK.longitude;
        latitude = Constant.GDHK.latitude;

        appContext = this;

        initImageLoader();
        initVideoStorage();
        cleanOldFiles();
        initIm();
        try {
            // A RemoteException is only logged, so startup continues without the map initialized.
            MapsInitializer.initialize(getContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        CrashHandler.getInstance().init(getApplicationContext());

        initPlatformConfig();
    }

    public static Context getAppContext() {

        return appContext;
    }

    public static App getInstance() {

        return (App) appContext;
    }

    public int pageIndex=0;

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

        // Two steps below normal priority, so image decoding competes less with the UI thread.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);

        // Images are cached under the cache directory's netImage folder, with MD5-hashed file
        // names set below.
        builder.diskCache(new UnlimitedDiskCache(new File(DisplayUtils.getCacheDirPath(this) + "/netImage/")));
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO loads the most recently requested images first, such as rows just scrolled into
        // view.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        builder.memoryCache(new WeakMemoryCache());//弱引用

        ImageLoader.getInstance().init(builder.build());

    }


    public void initVideoStorage(){
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // On external-sdcard devices a missing DCIM folder is rewritten, e.g. /sdcard/DCIM becomes
        // /sdcard-ext/DCIM/Camera/GoJobNow/Video/.
        if (DeviceCapabilities.isExtSdcardDevice()) {
            if (sdDir.exists()) {
                VideoPathManager.setVideoPath(sdDir + "/Camera/GoJobNow/Video/");
            } else {
                VideoPathManager.setVideoPath(sdDir.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/GoJobNow/Video/");
            }
        } else {
            VideoPathManager.setVideoPath(sdDir + "/Camera/GoJobNow/Video/");
        }
        VideoPathManager.init(this);
    }
    /**
     * 启动IM服务，登录IM
     */
    private void initIm(){
        User user=User.getUser();
        // All four chat credentials are required; if any is empty, no IM login happens and the IM
        // service is not started.
        if (TextUtils.isEmpty(user.chatAcc)|| TextUtils.isEmpty(user.chatSig)
                || TextUtils.isEmpty(user.chatAppId)|| TextUtils.isEmpty(user.chatAccountType)){
            return;
        }

        // init2 receives the credentials and is called before login2.
        IMManager.getInstance().init2(user.chatAcc, user.chatSig, user.chatAppId, user.chatAccountType);
        IMManager.getInstance().login2();

        startService(new Intent(this, IMService.class));
    }

    /**
     * 距上次删除超过7天时启动文件清理服务
     */

    private void cleanOldFiles() {
        //读本地上次删除文件的时间
        long lastClearTime = Long
                .parseLong(PreferenceUtil
                        .getString("last_del_file_time", "0"));
        // Zero is both the stored value and the default for a missing key, and in that case no
        // cleanup runs.
        if (lastClearTime == 0){
            return;
        }else {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, so cleanup starts only once more than
            // seven days have passed since the stored time.
            if (System.currentTimeMillis() - lastClearTime > 7 * 24 * 60 * 60 * 1000L) {
                // 写回最后删除时间
                PreferenceUtil.putString("last_del_file_time", ""
                        + lastClearTime);
                // 去删除
                startService(new Intent(this,FileService.class));
            }
        }
    }

    /**
     * 根据版本类型配置 第三方集成平台参数
     */
    private void initPlatformConfig(){
        // Both branches register Weixin and QQ Zone, but with business or customer key pairs from
        // string resources.
        if(User.isBusinessVersion()){
            PlatformConfig.setWeixin(getString(R.string.weixin_appid_buisiness), getString(R.string.weixin_appsecret_buisiness));
            PlatformConfig.setQQZone(getString(R.string.qq_appid_buisiness),getString(R.string.qq_appsecret_buisiness));
        }else{
            PlatformConfig.setQQZone(getString(R.string.qq_appid_customer), getString(R.string.qq_appsecret_customer));
            PlatformConfig.setWeixin(getString(R.string.weixin_appid_customer), getString(R.string.weixin_appsecret_customer));
        }
    }
}
