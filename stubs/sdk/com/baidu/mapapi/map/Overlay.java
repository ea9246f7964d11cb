/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. Something drawn on the map.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
