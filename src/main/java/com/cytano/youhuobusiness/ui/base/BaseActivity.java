/*
 * Abstract base for the app's plain activities. Each instance registers with UserHolder in
 * onCreate and unregisters in onDestroy, and onResume and onPause keep JPush and UserHolder's open
 * flag up to date. Subclasses implement the initHead, initView, initListener and loadData hooks.
 * showSharePopWindow dims the window through setShadow, shows a bottom sheet whose targets call
 * share to send a WeChat webpage message to a chat or the timeline, then closes the sheet and
 * restores the alpha. error() ends the session and returns the user to LoginActivity.
 */
package com.cytano.youhuobusiness.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import cn.jpush.android.api.InstrumentedActivity;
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

public abstract class BaseActivity extends InstrumentedActivity {
    private static final String TAG = LogUtil.makeLogTag(BaseActivity.class);

    /**
     * WeChat SDK client, created when the field initializer runs for each activity instance; every
     * share request from this activity goes through it.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so UserHolder holds this activity from creation
        // until it is destroyed.
        UserHolder.getInstance().addActivity(this);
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
        // popView only anchors the sheet, which showAtLocation puts at the bottom of popView's
        // window with no offset. The sheet's four share views come in icon-and-label pairs, and
        // both views of a pair send the same scene.
        LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the PopupWindow's MATCH_PARENT width and WRAP_CONTENT height
        // decide the sheet's size.
        View view = lay.inflate(R.layout.pop_share, null);
        Button btn_canel = (Button) view.findViewById(R.id.btn_canel);
        ImageView iv_wx = (ImageView) view.findViewById(R.id.iv_wx);
        TextView tv_wx = (TextView) view.findViewById(R.id.tv_wx);
        ImageView iv_pyq = (ImageView) view.findViewById(R.id.iv_pyq);
        TextView tv_pyq = (TextView) view.findViewById(R.id.tv_pyq);
        // The last argument makes the popup focusable, so outside touches and the back key can
        // dismiss it directly, without closePopupWindow; the dismiss listener undims the window.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Dimming is applied before the popup is shown, so the dim and the sheet's entry animation
        // appear together.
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
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session is the friend-list scene named in share's Javadoc. The share is sent
                // before the sheet closes, so it goes out even though the sheet is dismissed right
                // after.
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
        iv_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timeline is the Moments scene from share's Javadoc; the label view below sends
                // the same request.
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
        btn_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet and sends nothing to WeChat.
                closePopupWindow(pop);
            }
        });
        pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 给popwindow添加透明度
     */
    protected void setShadow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity behind the popup; closePopupWindow and the
        // popup's dismiss listener set it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    /**
     * 关闭pop
     */
    protected void closePopupWindow(PopupWindow popupWindow) {
        // Does nothing for a null popup or one that is no longer showing, and leaves the alpha
        // unchanged. dismiss() also fires any dismiss listener, so a sheet from showSharePopWindow
        // has its alpha set to 1 twice. The explicit reset covers popups that have no listener of
        // their own.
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
        // The URL goes into a WXWebpageObject; the WXMediaMessage that wraps it carries the title,
        // the description and the thumbnail bytes.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A recycled bitmap can no longer be drawn or compressed, so a null or recycled icon is
        // replaced by the decoded launcher icon.
        if (bitmap != null && !bitmap.isRecycled()) {
            msg.thumbData = WebChatUtil.bmpToByteArray(bitmap, true);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            msg.thumbData = WebChatUtil.bmpToByteArray(thumb, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with a time-based id; see buildTransaction.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = reqScene;
        // sendReq's result is not checked, so a failed hand-off to WeChat is not reported to the
        // user.
        api.sendReq(req);
    }


    private String buildTransaction(String type) {
        // Appends the current epoch milliseconds to type, e.g. "webpage" at 12345 ms gives
        // "webpage12345"; a null type yields the digits alone. Two calls in the same millisecond
        // produce equal ids.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    protected String getVersion() {
        PackageManager manager = this.getPackageManager();
        // Starts empty so callers get "" rather than null if the package lookup throws.
        String version = "";
        try {
            // Flags of 0 request no extra package details; only versionName is read.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    protected void error() {
        // The session is torn down before any navigation: UserHolder logs out and JPush is
        // stopped, and only then does the toast appear and LoginActivity open.
        UserHolder.getInstance().loginOut();
        JPushInterface.stopPush(BaseActivity.this);
        Toast.makeText(getApplicationContext(), "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it are
        // finished and it comes to the front; otherwise a new one starts. finish() then closes
        // this activity in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because every subclass sets the flag here and sets it back in onResume, UserHolder's
        // open flag is true only between a resume and the following pause.
        JPushInterface.onPause(this);
        UserHolder.getInstance().setIsOpen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        UserHolder.getInstance().setIsOpen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors addActivity in onCreate, so each instance is removed exactly once at the end of
        // its lifecycle.
        UserHolder.getInstance().removeActivity(this);
    }

}
