// Stand-in for AMap's navigation SDK: a route engine is not rebuilt here; this type only lets the app's code compile and run.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
