/*
 * Shows one picture, given as a URI in the "uri" extra, in a touch-zoomable image view. onCreate
 * reads the URI before initView, so the shared ImageLoader can load it into the view right away;
 * loadData does nothing, and the header back button only returns to the previous screen.
 */
package com.cytano.youhuobusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.custom.TouchScaleImageView;
import com.cytano.youhuobusiness.ui.base.BaseActivity;

/**
 * 显示大图
 */
public class LookPhotoActivity extends BaseActivity implements View.OnClickListener {


    //header
    private Button btn_header_back, btn_header_title, btn_news_tips;

    //content

    private TouchScaleImageView siv_userphoto;
    private String photouri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_photo);
        // Has to be read before initView, which passes it straight to the image loader.
        photouri = this.getIntent().getStringExtra("uri");


        initHead();
        initView();
        initListener();
        loadData();

    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);

        btn_news_tips = (Button) findViewById(R.id.btn_header_notification);
        // INVISIBLE hides the notification button but keeps its space, so the header layout does
        // not shift.
        btn_news_tips.setVisibility(View.INVISIBLE);

        btn_header_title.setText("查看大图");
    }

    @Override
    public void initView() {
        siv_userphoto = (TouchScaleImageView) findViewById(R.id.siv_userphoto);
        // Loading is handed off to the shared ImageLoader instance; this screen does no other
        // image handling.
        ImageLoader.getInstance().displayImage(photouri, siv_userphoto);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }
}
