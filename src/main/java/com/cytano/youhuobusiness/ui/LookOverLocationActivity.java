/*
 * Shows one address, passed in by the launching screen, as a marker on a map and pops up the
 * address text when the marker is tapped. onCreate builds the marker icon from a layout, then runs
 * initHead, initView, initListener and loadData in that order. loadData reads the "address" and
 * "type" extras, parses the coordinates, sets the title and calls initMap, which centres the map,
 * adds the marker through initOverlay and installs the click listener. The map view follows the
 * activity's pause, resume and destroy calls, and the shared marker icon is recycled on destroy.
 * startRoutePlanTransit hands a transit route to the external map app and falls back to
 * showDialog, which offers to install that app.
 */
package com.cytano.youhuobusiness.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Address;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.LogUtil;

/**
 * 查看位置
 */
public class LookOverLocationActivity extends BaseActivity implements View.OnClickListener {

    // debug
    private static final String TAG = LogUtil.makeLogTag(LookOverLocationActivity.class);

    // header
    private Button btn_header_back, btn_header_title, btn_header_publish;
    private Context context;
    // view
    private MapView mMapView;
    //baidu map
    private BaiduMap mBaiduMap;
    /**
     * Set in loadData and read again by the marker click listener, which shows its address text in
     * the pop-up.
     */
    private Address address;
    /**
     * Parsed from the address strings in loadData; initMap and initOverlay both need it, so
     * loadData must set it before calling initMap.
     */
    private LatLng workLatLng;
    /**
     * The only marker added to the map; the click listener compares against this reference so that
     * only this marker opens a pop-up.
     */
    private Marker mMarkerA;
    /**
     * Marker icon built once in onCreate and reused by initOverlay; it is recycled in onDestroy
     * after the map view is destroyed.
     */
    BitmapDescriptor bdgcoding;
    private InfoWindow mInfoWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookvoer_location);
        View location_view = View.inflate(this, R.layout.location_img, null);
        // Must be built before loadData, because loadData leads to initOverlay, which puts this
        // icon on the marker.
        bdgcoding = BitmapDescriptorFactory.fromView(location_view);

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
        btn_header_publish.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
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
        // getExtras returns null when the intent carries no extras, and this line then throws a
        // NullPointerException; the caller must always pass an Address under "address".
        address = (Address) bundle.get("address");
        String type = bundle.getString("type");
        // Latitude and longitude arrive as strings; a non-numeric value makes parseDouble throw
        // NumberFormatException and the screen fails to open.
        double lat = Double.parseDouble(address.getLat());
        double lng = Double.parseDouble(address.getLng());
        workLatLng = new LatLng(lat, lng);
        btn_header_title.setText(type);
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

    /**
     * The map view's lifecycle has to be forwarded by hand so the map stops and starts drawing
     * with the activity.
     */
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    protected void onDestroy() {
        mMapView.onDestroy();
        // The icon is released only after the map that draws it has been destroyed.
        bdgcoding.recycle();
        super.onDestroy();
    }

    private void initMap() {
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // Centres the camera on the address at zoom level 15 before the marker is added.
        MapStatus mMapStatus = new MapStatus.Builder().target(workLatLng).zoom(15).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        initOverlay(workLatLng);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener

                () {
            public boolean onMarkerClick(final Marker marker) {
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.location_pop);
                // Identity check: only a tap on the address marker builds an info window; for any
                // other marker nothing is shown.
                if (marker == mMarkerA) {
                    button.setTextColor(getResources().getColor(R.color.black));
                    button.setText(address.getAddress());
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener()

                    {
                        public void onInfoWindowClick() {

                        }
                    };
                    LatLng ll = marker.getPosition();
                    // The pop-up is a Button turned into a bitmap and anchored at the marker
                    // position with a y offset of -50.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -50, listener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }


                // Returning true tells the map the tap was consumed, for every marker.
                return true;
            }
        });
    }

    /**
     * Opens a recommended bus route from the start point to the end point in the external map app.
     */
    public void startRoutePlanTransit(LatLng myLatLng, LatLng companyLatLng, String strartName, String endName) {
        RouteParaOption para = new RouteParaOption().startPoint(myLatLng).startName(strartName).endPoint(companyLatLng).endName(endName).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog();
        }
    }

    public void initOverlay(LatLng comlatLng) {
        // add marker overlay


        OverlayOptions ooA = new MarkerOptions().position(comlatLng).icon(bdgcoding).zIndex(9).draggable(true);

        // addOverlay returns an Overlay; it is cast to Marker so the click listener can compare it
        // with the tapped marker.
        mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Uses the context field set in onCreate to send the user to the latest map app.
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
