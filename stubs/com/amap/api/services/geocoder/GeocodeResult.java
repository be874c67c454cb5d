package com.amap.api.services.geocoder;

/** Stand-in for AMap's forward-geocoding result: only its type is used (no forward search is made). */
public class GeocodeResult {
}
