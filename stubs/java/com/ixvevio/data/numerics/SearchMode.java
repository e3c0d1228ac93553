// Stand-in for the outside charting library com.ixvevio: which index a search returns when the value is not found exactly.
package com.ixvevio.data.numerics;

public enum SearchMode { Exact, Nearest, RoundDown, RoundUp }
