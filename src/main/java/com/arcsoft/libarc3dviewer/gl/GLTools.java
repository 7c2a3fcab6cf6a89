/*
 * Creates and configures GL texture names, gives them blank RGBA storage, and deletes them.
 * createTextureIds generates the names and passes each one through setTextureIdParams;
 * allocMemoryForTextureIds is a separate, later step that allocates their pixels. The boolean on
 * each call picks GL_TEXTURE_EXTERNAL_OES instead of GL_TEXTURE_2D, and it must match the target
 * used when the texture is bound later. Every call needs a current GL context on the calling
 * thread.
 */
package com.arcsoft.libarc3dviewer.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class GLTools {

    public static int createTextureId(boolean bIsExoes) {
        return createTextureIds(1,bIsExoes)[0];
    }

    public static int [] createTextureIds(int nCount,boolean bIsExoes){

        int[] ids = new int[nCount];
        GLES20.glGenTextures(nCount, ids, 0);
        for (int i =0;i<nCount;i++)
        {
            setTextureIdParams(ids[i],bIsExoes);
        }
        return ids;
    }

    public static void setTextureIdParams(int nTextureId,boolean bIsExoes) {
        int eType = GLES20.GL_TEXTURE_2D;
        if(bIsExoes)
            eType =GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

        // Alignment 1 lets tightly packed rows of any width upload correctly; this setting is
        // context-wide and stays in effect after the method returns.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(eType, nTextureId);
        GLES20.glTexParameteri(eType, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(eType, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(eType, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(eType, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindTexture(eType, 0);
    }

    public static void allocMemoryForTextureIds(int [] textureIds,int w,int h, boolean bIsExoes){
        if (null != textureIds) {
            int eType = GLES20.GL_TEXTURE_2D;
            if (bIsExoes)
                eType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

            for (int i = 0; i < textureIds.length; ++i) {
                GLES20.glBindTexture(eType, textureIds[i]);
                // Passing null allocates uninitialized level-0 storage of w*h*4 bytes per texture;
                // for example, 64x32 gives 8192 bytes.
                GLES20.glTexImage2D(eType, 0, GLES20.GL_RGBA, w, h, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
            GLES20.glBindTexture(eType, 0);
        }
    }

    public static void deleteTextureId(int nId) {
        // Ids of 0 or below are skipped, because 0 is the default texture and glGenTextures never
        // returns it.
        if (nId > 0)
            deleteTextureIds(new int [] {nId});
    }

    public static void deleteTextureIds(int [] nId){
        GLES20.glDeleteTextures(nId.length,nId,0);
    }
}
