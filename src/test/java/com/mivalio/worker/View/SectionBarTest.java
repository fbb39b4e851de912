/*
 * Drives SectionBar with Robolectric touch events and checks the letter it puts in the index
 * TextView and the row it selects in the list. setUp links the bar to both views and lays it out
 * 260 px tall, so the y of a touch maps to one letter. IndexedAdapter answers each letter with the
 * first row that starts with it, or -1. RecordingListView keeps the last position passed to
 * setSelection.
 */
package com.mivalio.worker.View;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionBarTest {

    /** Rows sorted by first letter; sections A at 0, B at 1, E at 2, S at 4. */
    private static final String[] ROWS = {"Apple", "Banana", "Ems", "Express", "Sf"};

    private SectionBar bar;
    private TextView index;
    private RecordingListView list;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        list = new RecordingListView(context);
        list.setAdapter(new IndexedAdapter(context));
        index = new TextView(context);
        // Starts hidden, so the VISIBLE check after a touch shows that the touch revealed it.
        index.setVisibility(View.INVISIBLE);
        bar = new SectionBar(context, null);
        bar.setIndexView(index);
        bar.setListView(list);
        // 26 letters in 260 px: each letter is 10 px high, so E (the 5th) spans y 40..50.
        bar.layout(0, 0, 20, 260);
    }

    @Test
    public void touchedLetterShowsAndSelectsItsSection() {
        // y 45 lies in E's band, and the adapter finds Ems at row 2, so the list is set to 2.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 45, 0));
        assertEquals("E", index.getText().toString());
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals(2, list.selected);
    }

    @Test
    public void letterWithoutSectionSelectsNothing() {
        // y 25 is in the third band, which is C. No row starts with C, and selected staying -1
        // means no row was selected.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
        assertEquals("C", index.getText().toString());
        assertEquals(-1, list.selected);
    }

    @Test
    public void releaseHidesTheLetter() {
        // y 185 falls in 180..190, the 19th letter, S, whose first row is Sf at 4.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 185, 0));
        assertEquals(4, list.selected);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 185, 0));
        assertEquals(View.INVISIBLE, index.getVisibility());
    }

    static class RecordingListView extends ListView {
        /**
         * -1 means setSelection was never called, or was called with -1.
         */
        int selected = -1;

        RecordingListView(Context context) {
            super(context);
        }

        @Override
        public void setSelection(int position) {
            selected = position;
            super.setSelection(position);
        }
    }

    static class IndexedAdapter extends ArrayAdapter<String> implements Indexer {
        IndexedAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, ROWS);
        }

        @Override
        public int getStartPositionOfSection(String sectionName) {
            // The match is case-sensitive and the first one wins, so E gives Ems (2) before
            // Express (3).
            for (int i = 0; i < ROWS.length; i++) {
                if (ROWS[i].startsWith(sectionName)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
