// Stand-in for the outside charting library com.ixvevio: a part that hands out its services.
package com.ixvevio.core;

public interface IServiceProvider {
    IServiceContainer getServices();
}
