/*
 * Checks SciListFactory. A list created for Double or Integer behaves as a mutable List, and a
 * smart list tracks whether its data stays ascending and evenly spaced. An element type such as
 * String is refused when the list is created.
 */
package com.ixvevio.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SciListFactoryTest {
    @Test
    public void supportedTypeGivesAGrowableListAndASmartList() {
        ISciList<Double> list = SciListFactory.create(Double.class, 1);
        list.addAll(Arrays.asList(1.0, 2.0, 3.0));
        list.remove(0);
        assertEquals(Arrays.asList(2.0, 3.0), list);
        // The test expects subList to give a copy: after index 0 of list is set to 9.0, copy still
        // holds [2.0].
        ISciList<Double> copy = (ISciList<Double>) list.subList(0, 1);
        list.set(0, 9.0);
        assertEquals(Arrays.asList(2.0), copy);

        ISciList<Integer> ints = (ISciList<Integer>) SciListFactory.createSmart(Integer.class, 2);
        ISmartList<Integer> smart = (ISmartList<Integer>) ints;
        ints.addAll(Arrays.asList(10, 20, 30));
        assertTrue(smart.isDataSortedAscending() && smart.isDataEvenlySpaced());
        // 10, 20, 30 step by 10. Adding 45 keeps the order but makes the last step 15, so only the
        // spacing flag drops. Adding 40 after 45 then breaks the order too.
        ints.add(45);
        assertTrue(smart.isDataSortedAscending());
        assertFalse(smart.isDataEvenlySpaced());
        ints.add(40);
        assertFalse(smart.isDataSortedAscending());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unsupportedTypeIsRefused() {
        SciListFactory.create(String.class, 4);
    }
}
