// Stand-in for the QR scanner's CaptureActivity: no camera here. A plain screen, built in code,
// says so; its "完成" button finishes with result code 2 (what ActiveDetailActivity reads as
// "scanning done"); back finishes cancelled.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv_tips = new TextView(this);
        tv_tips.setText("此设备没有摄像头，无法扫描二维码");
        layout.addView(tv_tips);
        Button btn_done = new Button(this);
        btn_done.setText("完成");
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
        layout.addView(btn_done);
        setContentView(layout);
    }
}
