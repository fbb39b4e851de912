/*
 * Checks SendRecordAdapter's per-row check state over three rows with order numbers 101, 102 and
 * 103, which setUp adds fresh before each test.
 */
package com.mivalio.worker.adapter;

import static org.junit.Assert.assertEquals;

import com.mivalio.worker.model.SendSimpleModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendRecordAdapterTest {

    private SendRecordAdapter adapter;

    @Before
    public void setUp() {
        adapter = new SendRecordAdapter(RuntimeEnvironment.getApplication(), null);
        List<SendSimpleModel> rows = new ArrayList<SendSimpleModel>();
        for (String ordNo : new String[]{"101", "102", "103"}) {
            SendSimpleModel row = new SendSimpleModel();
            row.ordNo = ordNo;
            rows.add(row);
        }
        adapter.addDate(rows);
    }

    @Test
    public void setCheckTogglesOneRow() {
        adapter.setCheck(1);
        assertEquals(1, adapter.getCheckNum());
        // A second setCheck on the same index unchecks that row.
        adapter.setCheck(1);
        assertEquals(0, adapter.getCheckNum());
    }

    @Test
    public void setCheckIgnoresIndexOutsideRows() {
        adapter.setCheck(0);
        // Indexes 3 and -1 lie outside rows 0..2 and leave the count at the one row checked above.
        adapter.setCheck(3);
        adapter.setCheck(-1);
        assertEquals(1, adapter.getCheckNum());
    }

    @Test
    public void setCheckAllChecksAndClearsEveryRow() {
        adapter.setCheck(0);
        // Row 0 is already checked, yet the count becomes 3, so true sets every row rather than
        // toggling it.
        adapter.setCheckAll(true);
        assertEquals(3, adapter.getCheckNum());
        adapter.setCheckAll(false);
        assertEquals(0, adapter.getCheckNum());
    }

    @Test
    public void checkItemsAreTheCheckedOrderNumbers() {
        adapter.setCheck(0);
        adapter.setCheck(2);
        // The list holds the ordNo of each checked row as a BigDecimal, in row order.
        assertEquals(Arrays.asList(new BigDecimal("101"), new BigDecimal("103")), adapter.getCheckItems());
    }
}
