/*
 * Checks that mesh tables in an in-memory SQLite database become vertex, normal and texture
 * buffers, and that a packed asset's frames load in the background. The first test builds the
 * tables itself, loads frame "t" with MeshLoader and passes the mesh through SceneRenderer.prepare
 * twice. The second test starts a GameHost only so the app's statics are reset and its timer is
 * stopped. It then polls the loading flag of two MeshInstance objects until both finish.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

import velravan.alexey.running_princess_multy_dress.GameHost;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {
    /**
     * Only the second test sets this, so the After method stops a timer thread only when a host
     * was started.
     */
    GameHost host;

    @After
    public void stop() throws InterruptedException {
        if (host != null) host.stopTimer();
    }

    /**
     * Reads the whole capacity and rewinds to position 0, so a later call on the same buffer still
     * sees every value.
     */
    static float[] values(FloatBuffer buffer) {
        float[] values = new float[buffer.capacity()];
        buffer.get(values).position(0);
        return values;
    }

    @Test
    public void aMeshTablesRowsBecomeItsBuffersAtTheMeshScale() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Each face row names the vertex, texture and normal row for each of its three corners,
        // and loading frame "t" finds these tables by that prefix.
        db.execSQL("CREATE TABLE t_f (v0, t0, n0, v1, t1, n1, v2, t2, n2)");
        db.execSQL("INSERT INTO t_f VALUES (0, 0, 0, 1, 1, 0, 2, 2, 0)");
        db.execSQL("CREATE TABLE t_v (x, y, z)");
        db.execSQL("INSERT INTO t_v VALUES (0, 0, 0), (100, 0, 0), (0, 100, 50)");
        db.execSQL("CREATE TABLE t_n (x, y, z)");
        db.execSQL("INSERT INTO t_n VALUES (0, 0, 1)");
        db.execSQL("CREATE TABLE t_t (u, v)");
        db.execSQL("INSERT INTO t_t VALUES (0, 0), (1000, 0), (0, 500)");
        db.execSQL("CREATE TABLE t (scaleX, scaleY)");
        // The two scales shrink the mesh: 100 times scaleX 0.01 gives 1 for positions, and 1000
        // times scaleY 0.001 gives 1 for texture u.
        db.execSQL("INSERT INTO t VALUES (0.01, 0.001)");
        Mesh mesh = MeshLoader.loadMesh(db, "t");
        // No tables use the prefix "t1", so that frame loads as null.
        assertNull("no frame 1", MeshLoader.loadMesh(db, "t1"));

        // Expected x of the second corner: 100 × 0.01 = 1, times the prepare scale 2 and
        // scaleFactor gives s, plus the offset 5. The third corner's z of 50 gives s/2.
        float s = 2 * SceneRenderer.scaleFactor;
        float[] color = {1, 0, 0, 1};
        // With the flag true, the normal (0, 0, 1) is expected as (0, 0, −1) at all three corners,
        // while positions keep their sign.
        SceneRenderer.prepare(mesh, new float[]{2, 2, 2}, color, 7, new float[]{5, 0, 0}, true);
        assertArrayEquals(new float[]{5, 0, 0, 5 + s, 0, 0, 5, s, s / 2}, values(mesh.vertexBuffer), 1e-6f);
        assertArrayEquals("mirrored", new float[]{0, 0, -1, 0, 0, -1, 0, 0, -1}, values(mesh.normalBuffer), 0);
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, .5f}, values(mesh.texCoordBuffer), 1e-6f);
        assertSame(color, mesh.color);
        assertEquals(7, mesh.textureId);

        // A second prepare with another scale, offset and flag leaves the buffers from the first
        // call unchanged.
        SceneRenderer.prepare(mesh, new float[]{3, 3, 3}, null, null, new float[]{1, 1, 1}, false);
        assertEquals("a prepared mesh stays", 5, values(mesh.vertexBuffer)[0], 0);
    }

    @Test
    public void framesLoadUpToTheFirstMissingTableAndAMissingAssetLoadsNothing() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        // Both loads run in the background and are polled every 10 ms with no time limit. The
        // missing asset still ends as loaded, with an empty mesh list.
        MeshInstance frames = new MeshInstance("top0.db", "top0_", 1, null, null, 0);
        MeshInstance missing = new MeshInstance("missing.db", "x", 1, null, null, -1);
        while (frames.loading || missing.loading) Thread.sleep(10);
        assertTrue(frames.loaded);
        assertEquals(1, frames.meshes.size());
        assertTrue(missing.loaded);
        assertTrue(missing.meshes.isEmpty());
    }
}
