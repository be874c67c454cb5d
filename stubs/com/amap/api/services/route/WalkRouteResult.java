package com.amap.api.services.route;

/** Stand-in for AMap's route search result: no route service exists here. */
public class WalkRouteResult {
}
