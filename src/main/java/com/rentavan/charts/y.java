/*
 * Supplies, through its overrides of o, a new object on every call for each factory except aD,
 * which hands back the shared NO_ACTION post-update callback; aE yields a z, which passes each
 * data point's x and y to bt.
 */
package com.rentavan.charts;

import androidx.annotation.NonNull;

class y extends o {
    @Override
    public bm aA() {
        return new bi(new bk(new bj()));
    }

    @Override
    public ar aB() {
        return new fq(new fo());
    }

    @Override
    public InternalDataSeriesUpdater.PreUpdateCallback aC() {
        return new da();
    }

    @Override
    public InternalDataSeriesUpdater.PostUpdateCallback aD() {
        return InternalDataSeriesUpdater.PostUpdateCallback.NO_ACTION;
    }

    @Override
    public aq aE() {
        return new z();
    }

    @Override
    public bs aF() {
        return new ab();
    }

    @NonNull
    @Override
    public am aG() {
        return new aa();
    }

    @Override
    public eq aH() {
        return new ad();
    }
}
