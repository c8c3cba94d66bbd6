/*
 * Copies a packaged SQLite asset into the app's databases folder and reads meshes from its tables
 * on a thread pool. loadAsync queues a task that opens the database through openDatabase. The task
 * then calls loadMesh for one table prefix, or for numbered prefixes, and passes the meshes to
 * SceneRenderer.prepareAll. Each task and openDatabase lock on the executor object, so asset
 * copies and table reads run one at a time.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import app.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MeshLoader {

    /**
     * Names of assets already copied during this process; it is only read or changed while holding
     * the executor lock.
     */
    static ArrayList<String> loadedAssets = new ArrayList<String>();

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Tasks queued by loadAsync and not yet finished; each task removes itself in its finally
     * block.
     */
    public static List<Callable> pendingTasks = Collections.synchronizedList(new ArrayList<Callable>());

    /**
     * Reads tables named tableName plus a suffix: _f gives faces of nine shorts each, _v and _n
     * give three-short components of kind 0 and 1, and _t gives two-short components of kind 2.
     * The first row of tableName itself supplies scaleX and scaleY. Returns null when _f is
     * missing or empty, which is what ends the numbered loop in loadAsync.
     */
    public static Mesh loadMesh(SQLiteDatabase db, String tableName){
        Mesh mesh = new Mesh();
        //faces
        Cursor c;
        try {
            c = db.query(tableName + "_f", null, null, null, null, null, null);
        }catch (SQLiteException ex){
            return null;
        }
        if(c.moveToFirst()){
            do {
                Mesh.Face face = mesh.new Face();
                face.indices = new short[9];
                for(int i = 0;i<9;i++){
                    face.indices[i] = c.getShort(i);
                }
                mesh.faces.add(face);
            }while(c.moveToNext());
        }
        // Only the face cursor is open at this point, so it is the only one closed.
        if(mesh.faces.isEmpty()){c.close();return null;}
        //vertices
        Cursor cv = db.query(tableName + "_v", null, null, null, null, null, null);
        if(cv.moveToFirst()){
            do {

                Mesh.Component component = mesh.new Component();
                component.values = new short[3];
                component.kind = 0;
                for(int i = 0;i<3;i++){
                    component.values[i] = cv.getShort(i);
                }
                mesh.components.add(component);
            }while(cv.moveToNext());
        }
        //normals
        Cursor cn = db.query(tableName + "_n", null, null, null, null, null, null);
        if(cn.moveToFirst()){
            do {

                Mesh.Component component = mesh.new Component();
                component.values = new short[3];
                component.kind = 1;
                for(int i = 0;i<3;i++){
                    component.values[i] = cn.getShort(i);
                }
                mesh.components.add(component);
            }while(cn.moveToNext());
        }
        //texture
        Cursor ct = db.query(tableName + "_t", null, null, null, null, null, null);
        if(ct.moveToFirst()){
            do {

                Mesh.Component component = mesh.new Component();
                component.values = new short[2];
                component.kind = 2;
                for(int i=0; i < 2; i++){
                    component.values[i] = ct.getShort(i);
                }
                mesh.components.add(component);
            }while(ct.moveToNext());
        }
        //scale
        Cursor scaleCursor = null;
        // The scale table is optional; if it is missing, the error is logged and scaleX and scaleY
        // are left as they were.
        try {
            scaleCursor = db.query(tableName, null, null, null, null, null, null);
            if (scaleCursor.moveToFirst()) {
                mesh.scaleX = scaleCursor.getFloat(0);
                mesh.scaleY = scaleCursor.getFloat(1);
                Log.d("TMP", "mesh.containersScale=" + mesh.scaleX);
            }
        }catch (SQLiteException ex){
            ex.printStackTrace();
        }
        c.close();
        cv.close();
        cn.close();
        ct.close();
        if (scaleCursor != null) {
            scaleCursor.close();
        }
        return mesh;
    }

    /**
     * Returns a helper for the named asset database, first copying the asset from the APK the
     * first time that name is asked for in this process. A failed copy is only logged, and a
     * helper is still returned.
     */
    public static SQLiteOpenHelper openDatabase(String dbName) {
        synchronized (executor) {
            String dbPath;
            // Before API 17 the data directory is built from the package name rather than read
            // from the application info.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dbPath = App.getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                dbPath = "/data/data/" + App.getActivity().getPackageName() + "/databases/";
            }
            File file = new File(dbPath);
            if (!file.exists()) {
                file.mkdir();
            }
            try {
                File dbFile = new File(dbPath + dbName);
                // loadedAssets starts empty in each process, so a file left by an earlier process
                // is deleted and copied again.
                if (!loadedAssets.contains(dbName)) {
                    if (dbFile.exists()) {
                        dbFile.delete();

                    }
                    Log.v("MeshLoader", "File Not Exist");
                    InputStream inputStream = App.getActivity().getAssets().open(dbName);
                    dbFile.createNewFile();
                    OutputStream outputStream = new FileOutputStream(dbFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    inputStream.close();
                    outputStream.close();
                    loadedAssets.add(dbName);
                }
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            } catch (IOException io) {
                Log.v("TAG", "ioexeption");
                io.printStackTrace();
            }

            return new DatabaseHelper(App.getActivity(), dbName);
        }
    }

    /**
     * Queues loading of the instance's meshes and returns the task's future; the call itself
     * returns null.
     */
    public static Future<String> loadAsync(final MeshInstance instance) {
        Callable task = new Callable<String>() {

            @Override
            public String call() {
                synchronized (executor) {
                    SQLiteOpenHelper helper = null;
                    SQLiteDatabase db = null;
                    try /*finally*/ {
                        helper = MeshLoader.openDatabase(instance.assetName);
                        db = helper.getReadableDatabase();
                        // A non-negative startIndex reads numbered tables. For example, prefix "m"
                        // with startIndex 0 reads m0, m1, m2, and so on, stopping at the first
                        // whose faces table is missing or empty.
                        if (instance.startIndex >= 0) {
                            for (int i = instance.startIndex; ; i++) {
                                Mesh m = loadMesh(db, instance.tablePrefix + i);
                                if (m == null) break;
                                instance.meshes.add(m);
                            }
                        } else {
                            Mesh m = loadMesh(db, instance.tablePrefix);
                            if (m != null) instance.meshes.add(m);
                        }
                        // Meshes are passed to prepareAll before loaded is set, so draw() still skips
                        // them until this returns.
                        SceneRenderer.prepareAll(instance.meshes, instance.scale, instance.color, null, instance.translation, instance.mirrored);
                        instance.loaded = true;
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    } finally {
                        instance.loading = false;
                        instance.loadTask = null;
                        if (db != null) db.close();
                        if (helper != null) helper.close();
                        pendingTasks.remove(this);
                        // The wait dialog and menu loading indicator are hidden by whichever task
                        // finishes while SceneRenderer.isLoaded() is true.
                        if (SceneRenderer.isLoaded()) {
                            try {
                                App.getGameView().renderer.hideWaitDialog();
                                if (App.menuScreen != null)
                                    App.menuScreen.hideLoading();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }
        };
        // The task is added before submit, so it is already listed when it runs and removes
        // itself.
        pendingTasks.add(task);
        return executor.submit(task);
    }

}
