/*
 * Orders server links by latency, lowest first, and places links with no latency after every
 * measured one; two unmeasured links compare equal.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.spapi.profile.persistence.dto.TServerLink;

import java.util.Comparator;

public class LatencyComparator implements Comparator {

    /**
     * Raw Comparator, so both arguments are cast and anything other than TServerLink throws
     * ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareLatency((TServerLink) o1, (TServerLink) o2);
    }

    public int compareLatency(TServerLink tp1, TServerLink tp2) {
        if(tp1.getLatency()==null){
            return tp2.getLatency()==null ? 0 : Integer.MAX_VALUE;
        }
        if(tp2.getLatency()==null){
            // MIN_VALUE+1, unlike MIN_VALUE, can be negated without overflow.
            return Integer.MIN_VALUE+1;
        }
        // Only the sign of the difference is returned: 40 against 25 gives 1, and 25 against 40
        // gives -1.
        double comparisonResult = tp1.getLatency() - tp2.getLatency();
        if(comparisonResult == 0){
            return 0;
        }else if (comparisonResult > 0){
            return 1;
        }else if(comparisonResult < 0){
            return -1;
        }
        return 0;
    }
}
