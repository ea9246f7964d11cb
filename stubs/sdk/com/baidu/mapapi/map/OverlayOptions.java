/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. What BaiduMap.addOverlay draws.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
