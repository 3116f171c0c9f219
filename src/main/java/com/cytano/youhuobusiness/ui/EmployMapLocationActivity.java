/*
 * Plots the employees passed in the launching intent as markers on a Baidu map, centred on the
 * current employee. loadData reads isAll, employees and currentEmployee from the extras and shows
 * the work address. It then calls initMap, which centres the camera, calls initOverlay and
 * displays how many employees were plotted. initOverlay builds each marker icon from an inflated
 * view. It does so right away when the employee has no avatar, or otherwise once the avatar image
 * has loaded or failed. Every icon descriptor is kept so that onDestroy can recycle it. Tapping a
 * marker shows its title in a pop-up. startRoutePlanTransit hands a transit route to the Baidu Map
 * app and falls back to an install prompt if that fails.
 */
package com.cytano.youhuobusiness.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.custom.CircleImageView;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.LogUtil;

import java.util.ArrayList;

public class EmployMapLocationActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(EmployMapLocationActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    private TextView tv_employee_num;
    private TextView tv_adress;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;

    /**
     * Kept for showDialog's button listener, where this refers to the listener rather than the
     * activity.
     */
    private Context context;

    /**
     * Every marker icon created here; onDestroy recycles them after the map is destroyed.
     */
    private ArrayList<BitmapDescriptor> bdgcodingList = new ArrayList<BitmapDescriptor>();
    private LatLng mylocaion;

    /**
     * When true, every marker uses the plain loc_avatar background and the current employee is not
     * singled out.
     */
    private boolean isAll = false;
    private ArrayList<Employee> employees = new ArrayList<Employee>();
    private Employee currentEmployee;
    private String work_address;
    /**
     * Count of plotted employees. initOverlay increments it before any image load starts, so the
     * value initMap shows is final even though markers with avatars appear later.
     */
    private int num = 0;
    // 已销毁：之后到达的头像加载回调不再添加标记
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_location);
        context = this;
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("查看所有雇员位置");
        btn_header_publish.setVisibility(View.GONE);
    }

    @Override
    public void initView() {

        tv_employee_num = (TextView) findViewById(R.id.tv_employee_num);
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    @Override
    public void initListener() {

        btn_header_back.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras must hold employees and currentEmployee; the work address and the map centre
        // both come from currentEmployee.
        isAll = bundle.getBoolean("isAll", false);
        employees = (ArrayList<Employee>) bundle.getSerializable("employees");
        currentEmployee = (Employee) bundle.getSerializable("currentEmployee");
        work_address = currentEmployee.getWork_address();
        tv_adress.setText("工作地点：" + work_address);
        initMap();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        // Forwards the pause to the map view before the activity's own onPause.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        mMapView.onDestroy();
        // Descriptors are recycled only after the map view that used them has been destroyed.
        for (BitmapDescriptor bitmapDescriptor : bdgcodingList) {
            bitmapDescriptor.recycle();
        }
        super.onDestroy();
    }

    private void initMap() {

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // If the current employee has no location, the camera keeps its default position.
        // Otherwise it centres on the parsed lat and lng at zoom 17. A lat or lng that is not a
        // number throws NumberFormatException.
        if (currentEmployee.getLocation() != null) {

            mylocaion = new LatLng(Double.parseDouble(currentEmployee
                    .getLocation().getLat()), Double.parseDouble(currentEmployee
                    .getLocation().getLng()));
            MapStatus mMapStatus = new MapStatus.Builder().target(mylocaion)
                    .zoom(17).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);

        }
        // 添加雇员的定位
        initOverlay();

        // 监听事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // The pop-up is a Button built in code and then drawn into a bitmap by fromView,
                // so its text is the marker title in the form name:address.
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.location_pop);
                button.setTextColor(getResources().getColor(R.color.black));
                button.setText(marker.getTitle());
                // 定义弹出框点击事件
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick() {

                    }
                };
                LatLng ll = marker.getPosition();
                // The -110 y offset places the window above the marker point; each tap replaces
                // mInfoWindow.
                mInfoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(button), ll, -110,
                        listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true reports the click as handled.
                return true;
            }
        });
        // initOverlay's loop has already finished at this point, so num holds the full count.
        tv_employee_num.setText(String.valueOf(num));

    }

    /**
     * Opens a transit route in the Baidu Map app using the recommended bus strategy; any exception
     * from that launch leads to showDialog's install prompt.
     */
    public void startRoutePlanTransit(LatLng myLatLng, LatLng companyLatLng,
                                      String strartName, String endName) {

        RouteParaOption para = new RouteParaOption().startPoint(myLatLng)
                .startName(strartName).endPoint(companyLatLng).endName(endName)
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);

        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog();
        }

    }

    public void initOverlay() {

        // employees must not be null; each entry is checked on its own.
        for (final Employee employee : employees) {
            final int uid = employee.getUid();
            final int currentUid = currentEmployee.getUid();
            // Each employee gets its own inflated view, because its icon is snapshotted
            // separately, possibly after the loop has moved on.
            final View location_view = View.inflate(this, R.layout.location_img, null);
            final ImageView iv_bg = (ImageView) location_view
                    .findViewById(R.id.iv_bg);
            final CircleImageView iv_avatar = (CircleImageView) location_view
                    .findViewById(R.id.iv_avatar);
            // Only employees that have a location and a status other than 3 or 4 are counted and
            // plotted.
            if (employee.getLocation() != null
                    && employee.getStatus() != 3
                    && employee.getStatus() != 4) {
                num++;
                final LatLng m_latlng = new LatLng(Double.parseDouble(employee
                        .getLocation().getLat()),
                        Double.parseDouble(employee.getLocation()
                                .getLng()));
                // With no avatar, the marker is built now from the view, with only its background
                // set. With an avatar, the same marker is built in the load callback: with the
                // image in iv_avatar if it loaded, or without it if loading failed. A cancelled
                // load adds no marker, even though num already counted the employee.
                if (TextUtils.isEmpty(employee.getAvatar())) {
                    // Example: with isAll false and a currentEmployee uid of 5, the employee with
                    // uid 5 gets employee_defaute_bg and zIndex 9, so it draws above uid 7, which
                    // gets loc_avatar and zIndex 8. With isAll true, both get loc_avatar and
                    // zIndex 8.
                    int index = 8;
                    if (isAll) {
                        iv_bg.setImageResource(R.drawable.loc_avatar);
                    } else {
                        if (uid == currentUid) {

                            iv_bg.setImageResource(R.drawable.employee_defaute_bg);
                            index = 9;
                        } else {
                            iv_bg.setImageResource(R.drawable.loc_avatar);
                        }
                    }
                    // fromView snapshots the view as it looks at this moment, so the background
                    // has to be set first.
                    BitmapDescriptor bdgcoding = BitmapDescriptorFactory
                            .fromView(location_view);
                    OverlayOptions ooA = new MarkerOptions()
                            .position(m_latlng)
                            .title(employee.getUname() + ":"
                                    + employee.getLocation().getAddress())
                            .icon(bdgcoding).zIndex(index)
                            .draggable(true);
                    mBaiduMap.addOverlay(ooA);
                    // Kept here so onDestroy can recycle it.
                    bdgcodingList.add(bdgcoding);
                } else {
                    // The image address joins a fixed prefix, the avatar path and the !avatar
                    // suffix.
                    ImageLoader.getInstance().displayImage(
                            "http://cdn.company.example"
                                    + employee.getAvatar() + "!avatar",
                            iv_avatar, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                    Log.e(TAG, imageUri);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    Log.e(TAG, imageUri);
                                    // A failed load still adds a marker, showing only the
                                    // background.
                                    if (destroyed) {
                                        return;
                                    }
                                    int index = 8;
                                    if (isAll) {
                                        iv_bg.setImageResource(R.drawable.loc_avatar);
                                    } else {
                                        if (uid == currentUid) {

                                            iv_bg.setImageResource(R.drawable.employee_defaute_bg);
                                            index = 9;
                                        } else {
                                            iv_bg.setImageResource(R.drawable.loc_avatar);
                                        }
                                    }
                                    BitmapDescriptor bdgcoding = BitmapDescriptorFactory
                                            .fromView(location_view);
                                    OverlayOptions ooA = new MarkerOptions()
                                            .position(m_latlng)
                                            .title(employee.getUname() + ":" +
                                                    employee.getLocation().getAddress())
                                            .icon(bdgcoding).zIndex(index)
                                            .draggable(true);
                                    mBaiduMap.addOverlay(ooA);
                                    bdgcodingList.add(bdgcoding);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (destroyed) {
                                        return;
                                    }
                                    int index = 8;
                                    if (isAll) {
                                        iv_bg.setImageResource(R.drawable.loc_avatar);
                                    } else {
                                        if (uid == currentUid) {

                                            iv_bg.setImageResource(R.drawable.employee_defaute_bg);
                                            index = 9;
                                        } else {
                                            iv_bg.setImageResource(R.drawable.loc_avatar);
                                        }
                                    }
                                    // The loaded image is already in iv_avatar, so this snapshot
                                    // includes it.
                                    BitmapDescriptor bdgcoding = BitmapDescriptorFactory
                                            .fromView(location_view);
                                    OverlayOptions ooA = new MarkerOptions()
                                            .position(m_latlng)
                                            .title(employee.getUname() + ":" + employee
                                                    .getLocation().getAddress())
                                            .icon(bdgcoding).zIndex(index)
                                            .draggable(true);
                                    mBaiduMap.addOverlay(ooA);
                                    bdgcodingList.add(bdgcoding);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }
                            });

                }
            }
        }

    }

    /**
     * The positive button opens the Baidu Map app download through OpenClientUtil; the negative
     * button only closes the dialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(context);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


}
