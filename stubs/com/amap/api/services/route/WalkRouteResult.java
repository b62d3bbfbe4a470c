// Stand-in for the AMap search SDK (an outside server): named by RouteSearch's listener; the app plans driving routes only.
package com.amap.api.services.route;

public class WalkRouteResult {
}
