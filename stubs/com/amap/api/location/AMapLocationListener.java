// Stand-in for the AMap location SDK (a device: the fix comes from a setting, see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
