// Stand-in for the AMap search SDK (an outside server): one leg of a route RouteSearch computes from the given points.
package com.amap.api.services.route;

public class DriveStep {
    private final float distance;
    private final float duration;

    DriveStep(float distance, float duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }
}
