/*
 * Checks the static id-to-name and id-to-state lookups of the two task-state enums, including ids
 * that have no entry.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytano.youhuobusiness.bean.ActiveState;
import com.cytano.youhuobusiness.bean.ActiveStatus;

import org.junit.Test;

/** Job 25: the name lookups of ActiveState and ActiveStatus. */
public class LookupTest {

    @Test
    public void namesAreLookedUpById() {
        assertEquals("申请", ActiveState.getNameById(1));
        assertEquals("领物料", ActiveState.getNameById(4));
        assertEquals("已完成", ActiveState.getNameById(6));
        // Id 0 has no entry, so the name lookup yields the empty string rather than null.
        assertEquals("", ActiveState.getNameById(0));
        assertEquals(ActiveState.SIGNIN, ActiveState.getStateById(5));
        // An unknown id gives null from getStateById, unlike getNameById, which gives an empty
        // string.
        assertNull(ActiveState.getStateById(7));
        assertEquals("招募中", ActiveStatus.getNameById(4));
        assertEquals("领物料", ActiveStatus.getNameById(6));
        assertEquals("已完成", ActiveStatus.getNameById(7));
        assertEquals("", ActiveStatus.getNameById(8));
    }
}
