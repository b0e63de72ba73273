/*
 * Provides the device location to native code, both as a direct lookup and as updates pushed on
 * the GL thread. init must run first, because openGPS, closeGPS and getLocation all read the
 * static s_pContext activity. getLocation returns the last known fix of the best enabled provider.
 * When there is none, it registers locationListener, whose later fixes are queued to
 * nativeGPSLocation until closeGPS removes the listener.
 */
package com.zm.h5rt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

public class GameGPS {
    private static Activity s_pContext;

    public static void init(Activity pContext) {
        s_pContext = pContext;
    }

    private static void queueGPSLocation(final double latitude, final double longitude) {
        GameRunnerActivity.mView.queueEvent(new Runnable() {
            public void run() {
                CanvasJNI.nativeGPSLocation(latitude, longitude);
            }
        });
    }

    /**
     * When the GPS provider is off, this opens the location settings screen with request code 10
     * and returns false. Enabling GPS there does not change this call's result.
     */
    public static boolean openGPS() {
        LocationManager service = (LocationManager) s_pContext.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            s_pContext.startActivityForResult(intent, 10);
            return false;
        } else {
            return true;
        }
    }

    public static void closeGPS() {
        LocationManager locationMgr = (LocationManager) s_pContext.getSystemService(Context.LOCATION_SERVICE);
        locationMgr.removeUpdates(locationListener);
    }

    /**
     * A single static listener, so closeGPS removes the same instance that getLocation registered.
     */
    private static final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateToNewLocation(location);
        }

        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    private static void updateToNewLocation(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            queueGPSLocation(latitude, longitude);
        }
    }

    /**
     * Returns {latitude, longitude}. When there is no location manager, no enabled provider, or no
     * cached fix, it returns {0, 0}.
     */
    public static double[] getLocation() {
        LocationManager locationMgr = (LocationManager) s_pContext.getSystemService(Context.LOCATION_SERVICE);

        if (locationMgr == null) {
            return new double[]{0, 0};
        }

        // 1.定义和Location服务的连接所需要的条件
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置查询参数 - 取得经度所需达到的精度
        criteria.setAltitudeRequired(false); // 设置是否要求获得高度信息
        criteria.setBearingRequired(false); // 设置是否要求方向信息
        criteria.setCostAllowed(true); // 设置是否允许有资费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置对功耗的要求为低功耗

        //2.返回和Location Provider匹配的provider
        String provider = locationMgr.getBestProvider(criteria, true);
        // Passing true to getBestProvider limits the choice to enabled providers, so null means
        // none of them can serve the criteria.
        if (provider == null) {
            return new double[]{0, 0};
        }
        Location location = locationMgr.getLastKnownLocation(provider);
        // With no cached fix, this call still returns {0, 0}. The first real fix arrives later
        // through locationListener and goes to native code.
        if (location == null) {
            // Provider：提供者
            // minTime：两次获得信息允许的最小时间间隔
            // minDistance：两次获得信息允许的最小位置变化
            // listener：当位置变化时或者provider变更等的触发对象
            locationMgr.requestLocationUpdates(provider, 30000, 10, locationListener);
        }

        if (location != null) {
            return new double[]{location.getLatitude(), location.getLongitude()};
        }

        return new double[]{0, 0};
    }
}
