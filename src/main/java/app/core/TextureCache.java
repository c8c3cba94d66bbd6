/*
 * Maps texture keys to GL texture names. A key is a resource id plus its minification and
 * magnification filters. Each texture is uploaded the first time its name is asked for. Keys are
 * inner objects, so each key reads and fills the textureIds map of the cache that created it.
 */
package app.core;

import android.opengl.GLES20;
import android.util.Log;

import app.App;

import java.util.ArrayList;
import java.util.HashMap;

public class TextureCache {

    HashMap<TextureKey,Integer> textureIds = new HashMap<TextureKey,Integer>();

    ArrayList<TextureKey> keys = new ArrayList<TextureKey>();

    public class TextureKey {

        int resourceId;

        int minFilter;
        int magFilter;

        public TextureKey(int resourceId){
            this(resourceId,GLES20.GL_LINEAR,GLES20.GL_LINEAR);
        }

        public TextureKey(int resourceId,int minFilter,int magFilter){
            this.resourceId = resourceId;
            this.minFilter = minFilter;
            this.magFilter = magFilter;
        }

        private void upload(){
            Log.d("Loading","loading texture:"+resourceId);
            int textureId = TextureLoader.loadTextureResource(App.getActivity(),resourceId,minFilter,magFilter);
            if(textureId != -1){
                textureIds.put(this,textureId);
            }
        }

        public int getTextureId(){
            Integer textureId = textureIds.get(this);
            if(textureId == null){
                upload();
                textureId = textureIds.get(this);
            }
            // A failed upload falls back to the default texture and is tried again on the next call.
            return textureId != null ? textureId : TextureLoader.defaultTexture;
        }

        @Override
        public boolean equals(Object o){
            TextureKey key = (TextureKey) o;
            return key.resourceId == this.resourceId && key.minFilter == this.minFilter && key.magFilter == this.magFilter;
        }

        @Override
        public int hashCode(){
            // Scales the filters apart from the resource id. For example, resource 5 with filters
            // 2 and 3 hashes to 5 + 2000 + 300000 = 302005. Keys that are equal always hash alike,
            // because equals compares the same three fields.
            return resourceId + minFilter * 1000 + magFilter * 100000;
        }

    }

}
