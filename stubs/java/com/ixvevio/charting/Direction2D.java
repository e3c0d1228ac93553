// Stand-in for the outside charting library com.ixvevio: the directions a modifier acts in.
package com.ixvevio.charting;

public enum Direction2D { XDirection, YDirection, XyDirection }
