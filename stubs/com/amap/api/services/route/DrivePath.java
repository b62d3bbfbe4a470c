// Stand-in for the AMap search SDK (an outside server): a route RouteSearch computes from the given points.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps;

    DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    /** Metres, all legs. */
    public float getDistance() {
        float sum = 0;
        for (DriveStep step : steps) sum += step.getDistance();
        return sum;
    }

    /** Seconds, all legs. */
    public long getDuration() {
        float sum = 0;
        for (DriveStep step : steps) sum += step.getDuration();
        return (long) sum;
    }

    /** Yuan; straight lines pass no toll gate. */
    public float getTolls() {
        return 0f;
    }
}
