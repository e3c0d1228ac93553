// Stand-in for the outside charting library com.ixvevio: how far an axis may be panned.
package com.ixvevio.charting;

public enum ClipMode { None, StretchAtExtents, ClipAtMin, ClipAtMax, ClipAtExtents }
