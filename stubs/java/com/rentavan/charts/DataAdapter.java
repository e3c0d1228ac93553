// Stand-in for the outside chart library com.rentavan.charts: the list of points a chart series shows.
package com.rentavan.charts;

import java.util.ArrayList;

public class DataAdapter<Tx, Ty> extends ArrayList<DataPoint<Tx, Ty>> {
}
