/*
 * The application object stores itself as a static instance in onCreate, makes itself the default
 * handler for uncaught exceptions, and sets up image loading, the camera, the map SDK, push and
 * preferences, in that order, before reading a channel value from the manifest meta-data. The
 * login flag, the logged-in user (as JSON) and the last opened version are kept through PrefUtils,
 * so PrefUtils.init must have run before any of those accessors are used. The user is cached in a
 * field after the first read. addActivity and removeActivity maintain a list that exitApp finishes
 * before it ends the process, and every uncaught exception also goes through exitApp.
 */
package com.cytano.youhuobusiness;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cytano.youhuobusiness.bean.User;
import com.cytano.youhuobusiness.util.PrefUtils;
import com.zbar.lib.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public class UserHolder extends Application implements Thread.UncaughtExceptionHandler {
    private static final String META_NAME_FLURRY_QMDG_CHANNEL = "com.flurry.QMDG_CHANNEL";
    private static final String PREF_CURRENTVERSION = "currentVersion";
    private static final String PREF_LOGINSTATE = "isLogined";
    private static final String PREF_LOGINUSER = "loginuser";
    /**
     * Null until onCreate runs.
     */
    public static UserHolder instance;
    
    /**
     * Stays null until setREGISTRATION_ID is called.
     */
    private String REGISTRATION_ID;
    
    private String flurryChannel = "";

    private User loginUser;

    private String IMEI = "";
    public static UserHolder getInstance() {
        return instance;
    }
    
    public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	/**
	 * Starts true and changes only through setIsOpen.
	 */
	private boolean isOpen=true;
	

    public void onCreate() {
        super.onCreate();
        instance = this;
        // Any thread's uncaught exception now reaches uncaughtException, which ends the whole
        // process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        initImageloader();
        CameraManager.init(this);
        SDKInitializer.initialize(this);
        
        
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Push is initialized and then stopped at once, so it stays off after start-up until
        // resumed.
        JPushInterface.stopPush(this);
        
        // Must come before any call to getLoginUser, isLogined, setLoginState or the version
        // methods, since they all read or write PrefUtils.
        PrefUtils.init(this);
        initFlurryChannel();
    }

   //当activity被打开时，hold住
    private List<Activity> activities = new ArrayList<Activity>(); 

    /** 
     * add Activity 
     */   
    public void addActivity(Activity activity) {   
		activities.add(activity);   
    }   
    
    public void removeActivity(Activity activity) {   
		activities.remove(activity);   
    }  

    /**
     * Any exception while finishing the listed activities is printed, and the finally block still
     * calls System.exit(0).
     */
    public void exitApp() {    
    	super.onTerminate();
		try {   
			//遍历所有的activity，关闭上层所有的activity
			for (Activity activity:activities) {   
				activity.finish();   
			}     
		} catch (Exception e) { 
			e.printStackTrace();    
		}finally {   
			System.exit(0);
		}
    }
    
    
    public String getREGISTRATION_ID() {
		return REGISTRATION_ID;
	}

	public void setREGISTRATION_ID(String rEGISTRATION_ID) {
		REGISTRATION_ID = rEGISTRATION_ID;
	}

	/**
	 * Reads from preferences only while the cached field is null. If nothing is stored, Gson
	 * returns null for a null string, so the field stays null and the next call reads again. The
	 * date pattern matches setLoginUser so stored dates parse back.
	 */
	public User getLoginUser() {
		if (loginUser==null) {
			String userStr=PrefUtils.getString(PREF_LOGINUSER, null);
			Gson gson =  new GsonBuilder().setDateFormat("yyyyyy-MM-dd HH:mm:ss").create();
			loginUser =  gson.fromJson(userStr, User.class);
		}
		return loginUser;
	}

	/**
	 * With null, as loginOut passes, Gson writes the text null, which getLoginUser parses back to
	 * null.
	 */
	public void setLoginUser(User user) {
		Gson gson =  new GsonBuilder().setDateFormat("yyyyyy-MM-dd HH:mm:ss").create();
		String userStr=gson.toJson(user);
		 PrefUtils.putString(PREF_LOGINUSER, userStr);
		 loginUser=user;
	}


    /**
     * Must run before any displayImage call, such as those in the adapters. The avatar drawable
     * covers loading, failure and empty URIs. The memory cache holds at most 480x800 images, and
     * five threads load them.
     */
    private void initImageloader() {
        DisplayImageOptions defaultDisplayImageOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.avatar)// 设置图片在下载期间显示的图片
                        .showImageOnFail(R.drawable.avatar)// 设置图片加载/解码过程中错误时候显示的图片
                        .showImageForEmptyUri(R.drawable.avatar)
                        .delayBeforeLoading(0).build();
        ImageLoaderConfiguration configration =
                new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(
                        defaultDisplayImageOptions).memoryCacheExtraOptions(480, 800)
                        .threadPoolSize(5).build();
        ImageLoader.getInstance().init(configration);

    }

    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }


    /**
     * 根据sharedpreference判断用户是否登陆
     * 
     * @return true 已登陆 false 未登陆
     */
    public Boolean isLogined() {
        // Any failure reading the flag is printed, and false is returned.
        Boolean isLogined = false;
        try {
            isLogined = PrefUtils.getBoolean(PREF_LOGINSTATE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogined;

    }

    /**
     * 用户登出
     */
    public void loginOut() {
        // The stored user is overwritten rather than removed.
        this.setLoginState(false);
        this.setLoginUser(null);
    }


    public void setLoginState(Boolean isLogined) {
        PrefUtils.putBoolean(PREF_LOGINSTATE, isLogined);

    }


    public void setIsHaveOpen(String currentVersion) {
        PrefUtils.putString(PREF_CURRENTVERSION, currentVersion);
    }

    /**
     * Gives true whenever the stored version differs. For example, stored 1.2.0 and current 1.3.0
     * gives true. With nothing stored the default 0.0.0 is compared, so only a current version of
     * 0.0.0 gives false before setIsHaveOpen has run.
     */
    public boolean getIsFristOpen(String currentVersion) {
        String preVersion = PrefUtils.getString(PREF_CURRENTVERSION, "0.0.0");
        return !preVersion.equals(currentVersion);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The throwable is not logged here; the process just exits.
        exitApp();
    }
    
    /**
     * Falls back to an integer value when the string form is empty or missing. For example, an
     * integer 5 becomes "5", and a missing key makes getInt return 0, giving "0". Any exception,
     * such as absent meta-data, is printed and leaves the channel as "".
     */
    private void initFlurryChannel() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			this.flurryChannel = ai.metaData
					.getString(META_NAME_FLURRY_QMDG_CHANNEL);
			if (TextUtils.isEmpty(this.flurryChannel)) {
				this.flurryChannel = ai.metaData.getInt(META_NAME_FLURRY_QMDG_CHANNEL)
						+ "";
				this.setFlurryChannel(this.flurryChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getFlurryChannel() {
		return flurryChannel;
	}

	public void setFlurryChannel(String flurryChannel) {
		this.flurryChannel = flurryChannel;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

}
