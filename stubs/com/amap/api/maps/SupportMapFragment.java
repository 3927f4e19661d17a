// Stand-in for AMap's 3D map SDK: a renderer is not rebuilt here; this type only lets the app's code compile and run.
package com.amap.api.maps;

public class SupportMapFragment {
}
