/*
 * Abstract base for the app's support-library FragmentActivity screens. Each instance registers
 * with UserHolder in onCreate and unregisters in onDestroy, and onResume and onPause keep
 * UserHolder's open flag and JPush informed. Subclasses implement initHead, initView, initListener
 * and loadData, can open a bottom WeChat share sheet that sends a webpage message to a chat or the
 * timeline, and call error() to end the session and return to LoginActivity. Window dimming is
 * state shared across these methods: setShadow lowers the activity window's alpha, and
 * closePopupWindow or the sheet's dismiss listener restores it.
 */
package com.cytano.youhuobusiness.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.ui.LoginActivity;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.WebChatUtil;

public abstract class BaseFragmentActivity extends FragmentActivity {
    @SuppressWarnings("unused")
    private static final String TAG = LogUtil.makeLogTag(BaseActivity.class);

    /**
     * WeChat SDK client, built when the field initializer runs for each instance; share uses it
     * for every request.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(BaseFragmentActivity.this, "YOUR_WECHAT_APP_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Balanced by removeActivity in onDestroy, so UserHolder tracks this activity for its
        // whole lifetime.
        UserHolder.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the open flag on pause and setting it on resume means it reads true only while
        // an activity of this base is in the foreground.
        UserHolder.getInstance().setIsOpen(false);
        JPushInterface.onPause(BaseFragmentActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told of every resume and pause of every subclass screen.
        JPushInterface.onResume(BaseFragmentActivity.this);
        UserHolder.getInstance().setIsOpen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; each instance is added once and removed once.
        UserHolder.getInstance().removeActivity(this);
    }

    /**
     * 初始化title
     */
    public abstract void initHead();

    /**
     * 初始化组件
     */
    public abstract void initView();

    /**
     * 初始化监听器
     */
    public abstract void initListener();

    /**
     * 加载初始信息
     */
    public abstract void loadData();


    /**
     * 展示分享框
     */
    protected void showSharePopWindow(View popView, final String webpageUrl, final String title, final String description, final Bitmap bitmap) {
        // popView only anchors the sheet, which is placed at the bottom of popView's window with
        // no offset.
        LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the PopupWindow's own width and height settings size the
        // sheet.
        View view = lay.inflate(R.layout.pop_share, null);
        Button btn_canel = (Button) view.findViewById(R.id.btn_canel);
        ImageView iv_wx = (ImageView) view.findViewById(R.id.iv_wx);
        TextView tv_wx = (TextView) view.findViewById(R.id.tv_wx);
        ImageView iv_pyq = (ImageView) view.findViewById(R.id.iv_pyq);
        TextView tv_pyq = (TextView) view.findViewById(R.id.tv_pyq);
        // Passing true as the last argument makes the popup focusable, so back presses and outside
        // touches dismiss it without calling closePopupWindow; the dismiss listener restores the
        // alpha set by setShadow.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // The window is dimmed before the popup is shown; the share and cancel handlers below undo
        // this through closePopupWindow, any other dismissal through the dismiss listener.
        setShadow();
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // The icon and the label for each target carry identical handlers. Session is the
        // friend-list scene from share's Javadoc, and the share is sent before the sheet closes.
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession, webpageUrl, title, description, bitmap);
                closePopupWindow(pop);
            }
        });
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession, webpageUrl, title, description, bitmap);
                closePopupWindow(pop);
            }
        });
        // Timeline is the Moments scene named in share's Javadoc; this icon and the label below it
        // both send to it.
        iv_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline, webpageUrl, title, description, bitmap);
                closePopupWindow(pop);
            }
        });
        tv_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline, webpageUrl, title, description, bitmap);
                closePopupWindow(pop);
            }
        });
        // Cancel closes the sheet and restores the alpha without sharing anything.
        btn_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow(pop);
            }
        });
        pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 给popwindow添加透明度
     */
    protected void setShadow() {
        // Sets the whole window to 40% opacity until closePopupWindow or a dismiss listener sets
        // it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    /**
     * 关闭pop
     */
    protected void closePopupWindow(PopupWindow popupWindow) {
        // A null or already dismissed popup is ignored and the alpha is left alone. dismiss() also
        // fires any dismiss listener, so for the share sheet the alpha is reset twice to the same
        // value.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 微信分享
     *
     * @param reqScene    发送场景  SendMessageToWX.Req.WXSceneTimeline(分享到朋友圈)和SendMessageToWX.Req.WXSceneSession(分享到朋友列表)
     * @param webpageUrl  分享的url
     * @param title       标题
     * @param description 描述
     * @param bitmap      图标
     */
    private void share(int reqScene, String webpageUrl, String title, String description, Bitmap bitmap) {
        // Wraps the URL in a WXWebpageObject inside a WXMediaMessage that carries the title, the
        // description and the thumbnail bytes.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A recycled bitmap cannot be drawn or compressed, so a null or recycled icon falls back
        // to the decoded launcher icon.
        if (bitmap != null && !bitmap.isRecycled()) {
            msg.thumbData = WebChatUtil.bmpToByteArray(bitmap, true);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            msg.thumbData = WebChatUtil.bmpToByteArray(thumb, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The request id is "webpage" followed by the current millisecond count; two shares in the
        // same millisecond get equal ids.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = reqScene;
        // The boolean returned by sendReq is ignored, so a failed hand-off to WeChat goes
        // unreported.
        api.sendReq(req);
    }


    private String buildTransaction(String type) {
        // Prefixes the epoch milliseconds with type, e.g. "webpage" at 987 ms gives "webpage987";
        // a null type gives the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    protected String getVersion() {
        PackageManager manager = this.getPackageManager();
        // Returned as "" when the package lookup throws, so callers never receive null from the
        // failure path.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // Only versionName is read; the flags value of 0 asks for no extra package data.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    protected void error() {
        // Logout and stopping JPush come first, so the session is cleared before the toast shows
        // and LoginActivity starts.
        UserHolder.getInstance().loginOut();
        JPushInterface.stopPush(BaseFragmentActivity.this);
        Toast.makeText(getApplicationContext(), "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(BaseFragmentActivity.this, LoginActivity.class);
        // With CLEAR_TOP, an existing LoginActivity in the task has the activities above it
        // finished; without one, a new instance starts. This activity is then finished regardless.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
