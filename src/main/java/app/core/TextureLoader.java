/*
 * Creates GL textures from bitmaps or drawable resources. loadTextureResource decodes a resource
 * without density scaling and passes the bitmap on for upload. uploadTexture makes a texture name,
 * sets filtering and repeat wrapping, uploads the pixels, and builds mipmaps for mipmap filters.
 * The first name returned while defaultTexture is 0 becomes the default. After that, the default
 * is returned for a null bitmap or a name GL could not make.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import app.util.BitmapLoader;

public class TextureLoader {

    /**
     * Stays 0 until the first uploadTexture call sets it; GL never names a texture 0, so 0 means
     * unset.
     */
    public static int defaultTexture;

    /**
     * Returns -1 when GL cannot make a texture name. A decode failure is logged and leaves the
     * bitmap null, and uploadTexture answers a null bitmap with defaultTexture when one is set.
     */
    public static int loadTextureResource(Context context,int resourceId, int minFilter,int magFilter) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        int err = GLES20.glGetError();
        if(err != GLES20.GL_NO_ERROR){
            Log.d("GLES","glGenTextures.error:"+err);
        }
        if (textureHandle[0] != 0){
            // The name only shows that GL can make one; uploadTexture makes its own.
            GLES20.glDeleteTextures(1, textureHandle, 0);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;	// No pre-scaling
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
                BitmapLoader.prepare(bitmap);
            } catch (Error | Exception err2) {
                err2.printStackTrace();
            }
            return loadTexture(bitmap,minFilter,magFilter);
        }else{
            return -1;
        }
    }

    /**
     * Recycles the bitmap after upload, so callers must not use it afterwards; uploadTexture with
     * recycle false leaves it usable.
     */
    public static int loadTexture(final Bitmap bitmap,int minFilter,int magFilter) {
        return uploadTexture(bitmap,minFilter,magFilter,true);
    }

    public static int uploadTexture(final Bitmap bitmap,int minFilter,int magFilter,boolean recycle) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        int err = GLES20.glGetError();
        if(err != GLES20.GL_NO_ERROR){
            Log.d("GLES","glGenTextures.error:"+err);
        }
        if (textureHandle[0] != 0){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureHandle[0]);
            err = GLES20.glGetError();
            if(err != GLES20.GL_NO_ERROR){
                Log.d("GLES","glBindTexture.error:"+err);
            }
            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,minFilter);
            err = GLES20.glGetError();
            if(err != GLES20.GL_NO_ERROR){
                Log.d("GLES","glBindTexture.GL_TEXTURE_MIN_FILTERerror:"+err);
            }
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,magFilter);
            err = GLES20.glGetError();
            if(err != GLES20.GL_NO_ERROR){
                Log.d("GLES","glBindTexture.GL_TEXTURE_MAG_FILTER error:"+err);
            }
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT);
            err = GLES20.glGetError();
            if(err != GLES20.GL_NO_ERROR){
                Log.d("GLES","glBindTexture.GL_TEXTURE_WRAP_S error:"+err);
            }
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);
            err = GLES20.glGetError();
            if(err != GLES20.GL_NO_ERROR){
                Log.d("GLES","glBindTexture.GL_TEXTURE_WRAP_T error:"+err);
            }
            // With a null bitmap, defaultTexture is returned instead of the new name when one is
            // set. Otherwise the empty texture is returned and becomes the default.
            if(bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                Log.d("TMP","texture loaded"+bitmap.getWidth()+"x"+bitmap.getHeight());
                err = GLES20.glGetError();
                if(err != GLES20.GL_NO_ERROR){
                    Log.d("GLES","texImage2D.error:"+err);
                }
                if(recycle){bitmap.recycle();}
                // Mipmaps are generated only for GL_LINEAR_MIPMAP_LINEAR and
                // GL_LINEAR_MIPMAP_NEAREST, from the level 0 image uploaded just above.
                if(minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR || minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST){
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                }
            }else{
                if(defaultTexture != 0){
                    return defaultTexture;
                }
            }
        }
        // If glGenTextures gave 0, defaultTexture is returned when it is set; otherwise 0 is
        // returned.
        if(textureHandle[0] == 0 && defaultTexture != 0){
            return defaultTexture;
        }
        if(defaultTexture == 0){
            defaultTexture = textureHandle[0];
        }
        return textureHandle[0];
    }

}
