/*
 * Tests DBHelper's mapping between plain classes and SQLite rows. setUp creates tbl_sample with
 * only an ID column, runs Init for Sample and commits one Sample. The tests then read that row
 * back as Sample and as a class without a no-argument constructor.
 */
package de.fenbeza.aktibody.util;

import static org.junit.Assert.*;

import android.content.Context;

import de.fenbeza.aktibody.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private Context ctx;

    public static class Sample {
        public static String table = "tbl_sample";
        public int ID;
        public double amount;
        @DBHelper.Virtual
        public String note;
    }

    public static class NoDefault {
        public int ID;

        public NoDefault(int id) {
            ID = id;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
        DBHandler.initializeInstance(ctx);
        // Only ID exists here, so reading amount back as 12.5 depends on Init adding that column.
        DBHandler.getInstance().openDatabase().execSQL("CREATE TABLE tbl_sample(ID INTEGER PRIMARY KEY AUTOINCREMENT)");
        DBHandler.getInstance().closeDatabase();
        DBHelper.Init(ctx, Sample.class);
        Sample s = new Sample();
        s.amount = 12.5;
        // note is marked Virtual, so the test expects null back instead of this text.
        s.note = "kept out";
        DBHelper.Commit(ctx, s);
    }

    @Test
    public void existingTableGetsPrimitiveDoubleButNoVirtualColumn() {
        List<Sample> back = DBHelper.ToList(ctx, Sample.class, "SELECT * FROM tbl_sample");
        assertEquals(12.5, back.get(0).amount, 1e-9);
        assertNull(back.get(0).note);
    }

    @Test
    public void rowThatCannotBeBuiltIsSkipped() throws Exception {
        List<List<NoDefault>> result = new ArrayList<>();
        // ToList runs on a daemon thread joined for at most 20 seconds, so a hang fails the size
        // check instead of blocking the run. NoDefault can only be built through its int
        // constructor, and an empty list is expected.
        Thread query = new Thread(() -> result.add(DBHelper.ToList(ctx, NoDefault.class, "SELECT * FROM tbl_sample")));
        query.setDaemon(true);
        query.start();
        query.join(20000);
        assertEquals(1, result.size());
        assertTrue(result.get(0).isEmpty());
    }
}
