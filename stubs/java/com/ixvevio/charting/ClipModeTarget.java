// Stand-in for the outside charting library com.ixvevio: the range that clipping keeps to.
package com.ixvevio.charting;

public enum ClipModeTarget { MaximumRange, DataRange, VisibleRangeLimit }
