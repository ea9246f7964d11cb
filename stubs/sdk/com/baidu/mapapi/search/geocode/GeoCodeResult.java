/*
 * Stand-in for the Baidu geocoding service (a map service that no registry serves): written from
 * the app's calls. A forward geocoding result; the app asks for none.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
