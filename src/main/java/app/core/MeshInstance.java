/*
 * Holds the meshes read from one bundled database asset and draws one of them per call. The
 * constructor calls load, which hands the instance to MeshLoader.loadAsync. The background task
 * fills meshes and then sets loaded, and draw does nothing until loaded is set. The volatile
 * loading flag stops a second task from being queued while one is still pending.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public class MeshInstance {
    String tablePrefix;
    String assetName;
    public ArrayList<Mesh> meshes = new ArrayList<Mesh>();
    float[] translation;
    float scale = 1f;
    float[] color;
    public boolean loaded;
    public volatile boolean loading;

    boolean mirrored;

    int startIndex;

    Future<String> loadTask;

    public MeshInstance(String assetName, String tablePrefix, float scale, float[] color, float[] translation, int startIndex) {
        this.assetName = assetName;
        this.tablePrefix = tablePrefix;
        this.scale = scale;
        this.color = color;
        this.translation = translation;
        this.startIndex = startIndex;
        load();
    }

    public void load(){
        if(!loaded){
            if(loading) return;
            loading = true;
            loadTask = MeshLoader.loadAsync(this);
        }
    }

    public void draw(float offX, float offY, float offZ,float rotX,float rotY,float rotZ, float scaleX,float scaleY,float scaleZ,TextureCache.TextureKey textureKey, int choice){
        if(!loaded)return;
        if(meshes.isEmpty()) return;
        // choice picks a mesh by remainder, and abs keeps negative choices in range: choice -5
        // with 3 meshes gives -5 % 3 = -2, so index 2.
        Mesh mesh = meshes.get(Math.abs(choice%meshes.size()));
        mesh.setTextureId(textureKey.getTextureId());
        Programs.currentProgram.drawTransformed(mesh,offX,offY,offZ,rotX,rotY,rotZ, scaleX,scaleY,scaleZ);

    }

    public void setColor(float[] color){
        Iterator<Mesh> iterator = meshes.iterator();
        while(iterator.hasNext()){
            iterator.next().color = color;
        }
    }

}
