/*
 * Shows one location on an embedded map and offers to hand it to an external navigation app or,
 * when opened from a chat message, to forward that message. onCreate fixes the order: the map view
 * is created first so aMap exists, then intent extras are read into the string fields and the
 * NavLocation, and only then are the marker and menus built, since addMarker needs latLng and the
 * transmit menu needs fromMessage. The activity's onPause, onResume, onSaveInstanceState and
 * onDestroy are passed on to the map view. onClick routes the title buttons and the navigation
 * view to finishing the screen or showing one of the two bottom sheets.
 */
package com.ralreno.oncon.app.loc;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ActionSheet;
import unnamed.AppSessionManager;
import unnamed.CoordinateConverter;
import unnamed.DeviceInfo;
import unnamed.ImManager;
import unnamed.MapNavigator;
import unnamed.NavLocation;

/**
 * 定位查询
 */
public class LocQryActivity extends BaseActivity {

    public static final String EXTRA_LONGITUDE = "LONGITUDE";
    public static final String EXTRA_LATITUDE = "LATITUDE";
    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_ADDRESS = "ADDRESS";
    public static final String EXTRA_MSG = "MSG";

    /**
     * Target passed to MapNavigator; holds the converted coordinates, the name and this app's
     * package name.
     */
    public NavLocation locationInfo;

    public AmapViewWrapper mapView = null;
    /**
     * Set only when the intent carries EXTRA_MSG; it decides whether the title gets its right item
     * and whether transmitMenu is created.
     */
    public boolean fromMessage = false;
    public SIXmppMessage message;
    /**
     * Raw coordinate strings from the intent; they stay "" when absent, which makes parsing fail
     * and leaves locationInfo's coordinates as NavLocation holds them.
     */
    public String longitude = "";
    public String latitude = "";
    public String address = "";
    public String name = "";


    public AMap aMap;
    public Marker marker;
    public LatLng latLng;
    public ActionSheet transmitMenu;// 转发菜单
    public ActionSheet mapMenu;


    public TitleView titleView;
    public TextView nameView;
    public TextView addressView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppSessionManager.initApp();

        setContentView(R.layout.app_loc_qry);

        // Runs before readIntentExtras and addMarker because addMarker draws on the aMap taken
        // from the map view here.
        initMapView(bundle);

        titleView = (TitleView) this.findViewById(R.id.title);
        nameView = (TextView) this.findViewById(R.id.name);
        addressView = (TextView) this.findViewById(R.id.address);

        readIntentExtras();

        initMapMenu();
        // Needs latLng, which readIntentExtras sets only when the intent has extras.
        addMarker();

        initTransmitMenu();

        // Only message-launched screens get a right title item; without one, transmitMenu stays
        // null and onClick's right-button branch does nothing.
        if (fromMessage) {
            titleView.setRightValue(getString(R.string.more));
        }
        nameView.setText(name);
        addressView.setText(address);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors during map teardown are caught and dropped so the activity's onDestroy still
        // completes.
        try {
            mapView.onDestroy();
            mapView = null;
        } catch (Throwable t) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the bundle that initView later passes back to
        // mapView.onCreate on recreation.
        mapView.onSaveInstanceState(outState);
    }


    private void initMapView(Bundle bundle) {
        mapView = (AmapViewWrapper) findViewById(R.id.loc_map);
        // The map view is given the saved bundle so it can restore its state, and it must be
        // created before its map field is read.
        mapView.onCreate(bundle);

        aMap = mapView.map;

    }


    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        locationInfo = new NavLocation();
        locationInfo.packageName = getPackageName();
        if (extras != null) {

            if (extras.containsKey(EXTRA_LONGITUDE)) {
                longitude = extras.getString(EXTRA_LONGITUDE);
            }
            if (extras.containsKey(EXTRA_LATITUDE)) {
                latitude = extras.getString(EXTRA_LATITUDE);
            }

            // Both strings must parse; if either fails, nothing is converted and the error is only
            // logged, so the marker uses whatever coordinates locationInfo already holds.
            try {
                double tmpLongitude = Double.parseDouble(longitude);
                double tmpLatitude = Double.parseDouble(latitude);
                // The converter is called with latitude before longitude, and its result is read
                // back in that order: index 0 into latitude, index 1 into longitude. The marker
                // and the navigation target both use these converted values, not the raw strings.
                double[] lnglat = CoordinateConverter.convert(LocQryActivity.this, tmpLatitude, tmpLongitude);
                locationInfo.longitude = lnglat[1];
                locationInfo.latitude = lnglat[0];
            } catch (Throwable e) {
                Log.error(e);
            }

            // Built after the try so latLng is set even when parsing fails.
            latLng = new LatLng(locationInfo.latitude, locationInfo.longitude);

            if (extras.containsKey(EXTRA_NAME)) {
                name = extras.getString(EXTRA_NAME);
                // Only the name goes into locationInfo; the address is shown on screen but is not
                // passed to navigation.
                locationInfo.name = name;
            }
            if (extras.containsKey(EXTRA_ADDRESS)) {
                address = extras.getString(EXTRA_ADDRESS);
            }

            if (extras.containsKey(EXTRA_MSG)) {
                // The key's presence alone marks the screen as opened from a message.
                message = (SIXmppMessage) extras.getSerializable(EXTRA_MSG);
                fromMessage = true;
            }

        }
    }

    private void initTransmitMenu() {
        if (fromMessage) {
            transmitMenu = new ActionSheet(this);
            transmitMenu.addItem(R.string.msg_long_menu_transmit,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ImManager.forwardMessage(LocQryActivity.this, message);
                            transmitMenu.dismiss();
                        }
                    }, false);
        }
    }

    private void initMapMenu() {
        mapMenu = new ActionSheet(this);
        mapMenu.addItem(R.string.baidu_map,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // If no activity can handle the launch, the user is sent to the market
                        // page for the package named in resources; the sheet is dismissed either
                        // way.
                        try {
                            MapNavigator.openBaiduMap(LocQryActivity.this, locationInfo);
                        } catch (ActivityNotFoundException t) {
                            DeviceInfo.openAppMarket(LocQryActivity.this, getString(R.string.baidu_map_packagename));
                        }
                        mapMenu.dismiss();
                    }
                }, false);

        mapMenu.addItem(R.string.gaode_map,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            MapNavigator.openGaodeMap(LocQryActivity.this, locationInfo);
                        } catch (ActivityNotFoundException t) {
                            DeviceInfo.openAppMarket(LocQryActivity.this, getString(R.string.gaode_map_packagename));
                        }
                        mapMenu.dismiss();
                    }
                }, false);

    }

    private void addMarker() {
        //添加坐标
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.app_loc_poi_marker_pressed);

        // anchor(0.5f, 0.5f) centres the icon on the point instead of placing its bottom edge
        // there.
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor)
                .anchor(0.5f, 0.5f));

        // The camera moves to the same point at zoom 17, so the marker starts centred on screen.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.common_title_TV_right) {
            // The isShowing check stops a second tap from reopening a sheet that is already
            // visible; transmitMenu is null unless fromMessage.
            if (transmitMenu != null && !transmitMenu.isShowing()) {
                transmitMenu.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        } else if (id == R.id.navigation) {
            if (mapMenu != null && !mapMenu.isShowing()) {
                mapMenu.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        }

    }

}
