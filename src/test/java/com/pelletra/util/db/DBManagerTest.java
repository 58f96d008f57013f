/*
 * Tests DBManager on a fresh database created by Util.initBD and reached through InfoApp.myDB.
 * InfoApp.myProfile is set to profile id 3, the id in the profile JSON. The tests cover what empty
 * tables answer, how setBlindProfile inserts and then updates, and the 1, 0 or -1 answers of the
 * exist checks.
 */
package com.pelletra.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.pelletra.util.InfoApp;
import com.pelletra.util.Util;
import com.pelletra.wiv.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private DBManager db;

    @Before
    public void setUp() {
        AppHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        Util.initAll(app);
        Util.initBD(app);
        db = InfoApp.myDB;
        InfoApp.myProfile = new DBUserData();
        // Id 3 matches the id that profile() writes, so the current profile and the stored row
        // refer to the same profile.
        InfoApp.myProfile.setIdProfile(3);
    }

    /**
     * Builds profile JSON with id 3, device "dev", the given push id and the operating system
     * name.
     */
    private static JSONObject profile(String push) throws Exception {
        return new JSONObject().put("id", 3).put("idDispositivo", "dev").put("idPush", push)
                .put("sistemaOperativo", "Android");
    }

    @Test
    public void emptyTablesAnswerNothing() {
        // An empty table and a missing table both give null, not an empty cursor or an exception.
        assertNull(db.getDataFromQuery("SELECT * FROM perfilCiego"));
        assertNull(db.getDataFromQuery("SELECT * FROM no_such_table"));
        // With no row for the method, the last update is the empty string.
        assertEquals("", db.getLastUpdateDB("getPlayers"));
        // With no profile row stored, setIdPush reports false.
        assertFalse(db.setIdPush("push"));
    }

    @Test
    public void setBlindProfileInsertsThenUpdatesAndSetIdPushStores() throws Exception {
        assertTrue(db.setBlindProfile(profile(""), "2026-01-01 10:00:00"));
        // The second call uses the same id, so the row is updated: one row remains, with the push
        // id and sync text of the second call.
        assertTrue(db.setBlindProfile(profile("p1"), "2026-01-02 10:00:00"));
        Cursor row = db.getDataFromQuery("SELECT * FROM perfilCiego");
        assertEquals(1, row.getCount());
        // getString works without a move call, so the returned cursor is already on its first row.
        assertEquals("p1", row.getString(row.getColumnIndex("idPush")));
        assertEquals("2026-01-02 10:00:00", row.getString(row.getColumnIndex("sync")));
        row.close();

        assertTrue(db.setIdPush("p2"));
        assertEquals(1, db.existRowField("perfilCiego", "idPush", "p2"));
    }

    @Test
    public void existChecksAnswerOneZeroOrMinusOne() throws Exception {
        // A null sync value is accepted when the row is written.
        db.setBlindProfile(profile(""), null);
        assertEquals(1, db.existRowId("perfilCiego", 3));
        assertEquals(0, db.existRowId("perfilCiego", 4));
        // -1 means the query itself failed, here on a missing table or column. 0 means the query
        // ran and matched nothing.
        assertEquals(-1, db.existRowId("no_such_table", 3));
        assertEquals(1, db.existRowField("perfilCiego", "idDispositivo", "dev"));
        assertEquals(0, db.existRowField("perfilCiego", "idDispositivo", "other"));
        assertEquals(-1, db.existRowField("perfilCiego", "no_such_column", "dev"));
    }
}
