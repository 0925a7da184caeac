package com.ralreno.oncon.app.loc;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/**
 * 高德地图视图，map 为其地图对象。
 */
public class AmapViewWrapper extends MapView {
    public AMap map;

    public AmapViewWrapper(Context context) {
        super(context);
        map = getMap();
    }

    public AmapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = getMap();
    }

    public AmapViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = getMap();
    }
}
