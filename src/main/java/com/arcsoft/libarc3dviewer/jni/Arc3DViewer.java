/*
 * Wraps a native 3D model renderer in a Java API that also manages the OpenGL ES 3.0 objects
 * around it. The engine draws the model into an off-screen framebuffer, over a background texture
 * with alpha blending when one is loaded. That texture is then drawn onto whatever target was
 * bound before. ARC_ModelRender_Init creates the shared texture renderer, ARC_ModelRender_Resize
 * creates the model framebuffer, the draw methods render, and ARC_ModelRender_Uninit frees it all;
 * every GL call needs a current GL context on the calling thread. Thumbnails and GIF frames reuse
 * the draw path but read pixels back into ARGB bitmaps, and a GIF frame can carry a watermark.
 */
package com.arcsoft.libarc3dviewer.jni;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import androidx.annotation.NonNull;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dcommon.parameters.MPOINTF;
import com.arcsoft.libarc3dcommon.parameters.MRECT;
import com.arcsoft.libarc3dviewer.gl.GLFramebuffer;
import com.arcsoft.libarc3dviewer.gl.GLTextureRender;
import com.arcsoft.libarc3dviewer.gl.GLTools;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_HorScanAngle;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_OFFSETANGLE;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.io.FilenameUtils;

public class Arc3DViewer {
    // 声明Log标签
    private static final String TAG = "ArcSoft_" +Arc3DViewer.class.getSimpleName();

    /**
     * Named int values for callers to pass to the native setters. The Java code forwards them
     * unchecked; the only value it uses itself is render mode 0, set as a literal by Draw and
     * GetThumb.
     */
    public static final int ARC_MODELRENDER_CAMERA_FRONT = 4;
    public static final int ARC_MODELRENDER_CAMERA_RAER = 3;
    public static final int ARC_MODELRENDER_DRAW_ANGLE = 1;
    public static final int ARC_MODELRENDER_DRAW_NORMAL = 0;
    public static final int ARC_3DVIEWER_INPUT_PAN = 1;
    public static final int ARC_3DVIEWER_INPUT_ROTATE = 2;

    public static final int ARC_MODELRENDER_INPUTMODE_NORMAL = 1;
    public static final int ARC_MODELRENDER_INPUTMODE_LIMIT = 2;
    private static final int WATER_MARKER_MIN_TOLERANCE = 5;
    /**
     * Native engine handle, where 0 means none. Most wrappers test it and return 2 (or false, or
     * do nothing) instead of calling native code when it is 0.
     */
    private long m_ArcEng = 0;

    private Bitmap mBackgroudBitmap;
    /**
     * Set by LoadBackground and cleared once the bitmap is uploaded, so the upload happens inside
     * the next draw call, where GL calls are already being made.
     */
    private boolean mIsBackgroundUpdated;
    private int mBackgoundTextureWidth;
    private int mBackgroundTextureHeight;
    private int mBackgroundTextureId;
    private GLFramebuffer m_ModelRenderFbo = null;          /**< The off-screen FBO */
    private GLTextureRender m_TextureRender = null;         /**< The off-screen renderer */
    private int m_ModelRenderTexID = 0;                     /**< The off-screen texture ID */
    /**
     * Created lazily by GetGif and freed and nulled by UninitGif.
     */
    private GLTextureRender mSqaureTextureRender;
    /**
     * Set by InitGif; this is the size of every bitmap GetGif returns.
     */
    private int mGifFboWidth;
    private int mGifFboHeight;

    /**
     * Viewport-sized target that holds the full frame before GetGif copies it into mGifFbo.
     */
    private GLFramebuffer mGifOriginalFbo;

    /**
     * Creates the shared texture renderer and clears background state, then returns the native
     * init result. The renderer exists even if the native call fails; Uninit releases it whatever
     * the engine state.
     */
    public int ARC_ModelRender_Init()
    {
        // 初始化离线渲染对象
        m_TextureRender = new GLTextureRender();
        m_TextureRender.initRender();
        mIsBackgroundUpdated = false;
        mBackgroundTextureId = 0;
        mBackgroudBitmap = null;

        return native_ARC_ModelRender_Init();
    }

    public Bitmap ARC_ModelRender_GetThumb(int width, int height)
    {
        /**< 保存当前视口 */
        int[] currentViewport = new int[4];
        // Only the width and height (indices 2 and 3) of the saved viewport are used later, to
        // size the engine back after the thumbnail pass.
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, currentViewport, 0);

        /**< 创建一个用于离屏渲染的纹理FBO对象 */
        GLFramebuffer offScreenFbo = new GLFramebuffer();
        GLFramebuffer onScreenFbo = new GLFramebuffer();
        // Both framebuffers are thumbnail-sized, and both are freed before every return, on the
        // failure paths as well as the success path.
        offScreenFbo.init(width, height, true);
        onScreenFbo.init(width, height, true);

        /**< 绑定离屏纹理FBO，进行离屏渲染 */
        offScreenFbo.bind(true);
        // Without an engine handle no model is drawn, and the bitmap holds whatever the fresh
        // framebuffer contains.
        if(0 != m_ArcEng)
        {
            /**< 调整渲染窗口的长宽 */
            int nRet = native_ARC_ModelRender_Resize(m_ArcEng, width, height);
            if(0 != nRet)
            {
                offScreenFbo.unBind();
                offScreenFbo.unInit();
                onScreenFbo.unInit();
                return null;
            }

            // Mode 0, the same value as ARC_MODELRENDER_DRAW_NORMAL; the thumbnail pass always
            // uses it.
            native_ARC_ModelRender_SetRenderMode(m_ArcEng, 0);

            nRet = native_ARC_ModelRender_Draw(m_ArcEng);
            if(0 != nRet)
            {
                offScreenFbo.unBind();
                offScreenFbo.unInit();
                onScreenFbo.unInit();
                return null;
            }

            // Sizes the engine back to the saved viewport, for example 1080x1920 again after a
            // 256x256 thumbnail. The result is ignored.
            native_ARC_ModelRender_Resize(m_ArcEng, currentViewport[2], currentViewport[3]);
        }

        /**< 离屏渲染，并获取离线纹理ID */
        offScreenFbo.unBind();

        /**< 绑定用于读取像素的FBO */
        onScreenFbo.bind(true);

        // The offscreen texture is drawn a second time through m_TextureRender into the second
        // framebuffer, and the pixels are read from that one.
        int offScreenTexId = offScreenFbo.getTextureId();
        if(null != m_TextureRender && 0 != offScreenTexId){
            m_TextureRender.render(offScreenTexId, false);
        }

        /**< 从当前绑定的FBO中读取数据 */
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.nativeOrder());

        // glReadPixels starts at the bottom-left pixel, and copyPixelsFromBuffer fills the bitmap
        // from its top row, so the bottom framebuffer row becomes the first bitmap row.
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);

        onScreenFbo.unBind();
        offScreenFbo.unInit();
        onScreenFbo.unInit();
        return bmp;
    }


    /**
     * Non-null only between InitGif and UninitGif; GetGif returns null whenever it is null.
     */
    private GLFramebuffer mGifFbo;
    /**
     * Renders one frame at the given Y rotation angle and render mode, and returns a bitmap of the
     * InitGif size. The frame is drawn at viewport size into mGifOriginalFbo, redrawn through the
     * square renderer into mGifFbo, watermarked if a watermark is loaded, and read back.
     */
    public Bitmap ARC_ModelRender_GetGif(float angle, int readerModel)
    {
        int[] viewportParams = new int[4];
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, viewportParams, 0);
        // Size is computed as extent minus origin, so a viewport of (0, 0, 1080, 1920) gives a
        // 1080x1920 original FBO.
        int viewportParamWidth = viewportParams[2] - viewportParams[0];
        int viewportParamHeight = viewportParams[3] - viewportParams[1];

        // The viewport-sized FBO is kept across frames and rebuilt only when the viewport size
        // changes.
        if (mGifOriginalFbo == null) {
            mGifOriginalFbo = new GLFramebuffer();
            mGifOriginalFbo.init(viewportParamWidth, viewportParamHeight, true);
        } else if (mGifOriginalFbo.getWidth() != viewportParamWidth
                || mGifOriginalFbo.getHeight() != viewportParamHeight){
            mGifOriginalFbo.unInit();
            mGifOriginalFbo = new GLFramebuffer();
            mGifOriginalFbo.init(viewportParamWidth, viewportParamHeight, true);
        }

        Bitmap bitmap = null;
        if(mGifFbo != null){
            // Pending background and watermark bitmaps are uploaded, and the square renderer is
            // created, the first time they are needed.
            initBackgroundResourceIfNeed();
            initSquareRenderIfNeed();
            initGifWaterMarkerIfNeed();

            // The square renderer gets the viewport dimensions before it draws the original
            // texture below.
            mSqaureTextureRender.cropToCenterByShortEdge(viewportParamWidth, viewportParamHeight);

            /**< 强制后面的操作不切换FBO */
            mGifOriginalFbo.bind(true);

            /**< 调整旋转角度 */
            ARC_ModelRender_SetYRotateAngle(angle);
            native_ARC_ModelRender_SetRenderMode(m_ArcEng, readerModel);

            /**< 绘制背景 */
            if(0 != mBackgroundTextureId) {
                // The background goes down first, then the model is blended over it with
                // source-alpha blending, so transparent model pixels show the background.
                drawBackground(false);
                GLES30.glEnable(GLES30.GL_BLEND);
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
                native_ARC_ModelRender_Draw(m_ArcEng);
                GLES30.glDisable(GLES30.GL_BLEND);
            } else {
                native_ARC_ModelRender_Draw(m_ArcEng);
            }

            /**<
             * 解绑FBO，并获取离线纹理ID
             */
            mGifOriginalFbo.unBind();

            int originalTexId = mGifOriginalFbo.getTextureId();
            /**< 切换当前FBO，要区分开要截取的FBO */
            mGifFbo.bind(false);
            /**<
             * 重新输出到当前FBO中，强制翻转，以便和bitmap顺序对应
             */
            mSqaureTextureRender.render(originalTexId, false, true);

            /**< 绘制水印 */
            if(0 != mWaterMarkerTextureId && null != m_TextureRender)
            {
                /** 输出到指定位置 */
                GLES30.glViewport(mGifWaterMarkerPosition.left, mGifWaterMarkerPosition.top,
                        mGifWaterMarkerPosition.right - mGifWaterMarkerPosition.left,
                        mGifWaterMarkerPosition.bottom - mGifWaterMarkerPosition.top);
                // The viewport set just above confines the watermark to its rectangle in window
                // coordinates, whose origin is bottom-left. For example, left 10, top 20, right
                // 110, bottom 60 gives a 100x40 region starting at x 10, y 20.
                GLES30.glEnable(GLES30.GL_BLEND);
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

                m_TextureRender.render(mWaterMarkerTextureId, true, false);
                GLES30.glDisable(GLES30.GL_BLEND);
                /**< 还原窗口 */
                GLES30.glViewport(0, 0, mGifFbo.getWidth(), mGifFbo.getHeight());
            }

            // Read-back uses the InitGif size, so 480x480 needs 921600 bytes. It reads from
            // mGifFbo, which is still bound at this point.
            ByteBuffer buf = ByteBuffer.allocateDirect(mGifFboWidth * mGifFboHeight * 4);
            buf.order(ByteOrder.nativeOrder());
            GLES30.glReadPixels(0, 0, mGifFboWidth, mGifFboHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);

            bitmap = Bitmap.createBitmap(mGifFboWidth, mGifFboHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buf);

            /**<
             * 解绑FBO，自动切换回原FBO
             */
            mGifFbo.unBind();
        }

        return bitmap;
    }
    /**
     * Allocates the fixed-size target for GIF frames and resets the watermark bitmap. It must run
     * before LoadGifWaterMarker, which writes into the MRECT created here.
     */
    public int ARC_ModelRender_InitGif(int width, int height){
        mGifFbo = new GLFramebuffer();
        mGifFbo.init(width, height, true);
        mGifFboWidth = width;
        mGifFboHeight = height;

        mWaterMarkerBitmap = null;
        mGifWaterMarkerPosition = new MRECT();
        return 0;
    }
    /**
     * Frees everything GetGif created lazily, plus the watermark texture; GetGif then returns null
     * until InitGif runs again. The watermark position object is kept.
     */
    public int ARC_ModelRender_UninitGif(){
        if(mGifFbo != null){
            mGifFbo.unInit();
        }
        mGifFbo = null;
        if(mGifOriginalFbo != null){
            mGifOriginalFbo.unInit();
        }
        if(mSqaureTextureRender != null){
            mSqaureTextureRender.uninit();
            mSqaureTextureRender = null;
        }
        mGifOriginalFbo = null;

        mWaterMarkerBitmap = null;
        // The id goes back to 0 because initGifWaterMarkerIfNeed uploads a bitmap only while the
        // id is 0.
        if(0 != mWaterMarkerTextureId){
            GLTools.deleteTextureId(mWaterMarkerTextureId);
            mWaterMarkerTextureId = 0;
        }
        mWaterMarkerBitmap = null;
        return 0;
    }

    /**
     * Returns 2 when no engine handle was held, otherwise the native uninit result.
     */
    public int ARC_ModelRender_Uninit()
    {
        int nRet = 2;
        if(0 != m_ArcEng)
        {
            // When an engine handle is held, the native result is returned at the end. The
            // Java-side GL cleanup below runs in both cases.
            nRet = native_ARC_ModelRender_Uninit(m_ArcEng);
            m_ArcEng = 0;
        }

        if(null != m_TextureRender)
        {
            m_TextureRender.uninit();
            m_TextureRender = null;
        }

        if(null != m_ModelRenderFbo)
        {
            m_ModelRenderFbo.unInit();
            m_ModelRenderFbo = null;

            // The cached id belongs to the freed framebuffer, so it is zeroed to stop Draw from
            // compositing it.
            m_ModelRenderTexID = 0;
        }
        if(0 != mBackgroundTextureId) {
            GLTools.deleteTextureId(mBackgroundTextureId);
            mBackgroundTextureId = 0;
        }
        // Clearing the flag as well stops a later draw from uploading a bitmap loaded before
        // teardown.
        mBackgroudBitmap = null;
        mIsBackgroundUpdated = false;
        return nRet;
    }
    /**
     * Rebuilds the model framebuffer at the new size on every call, even without an engine, then
     * forwards the size. It returns 2 when no engine is held, yet the new framebuffer still
     * exists.
     */
    public int ARC_ModelRender_Resize(int width, int height)
    {
        if (null != m_ModelRenderFbo)
        {
            m_ModelRenderFbo.unInit();
        }

        m_ModelRenderFbo = new GLFramebuffer();
        m_ModelRenderFbo.init(width, height, true, true);

        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_Resize(m_ArcEng, width, height);
        }
        else
        {
            return 2;
        }
    }
    /**
     * Uploads any pending background, draws the background and then the model into
     * m_ModelRenderFbo, and draws that texture onto the previously bound target. Before any Resize
     * there is no framebuffer, so the engine draws straight to the current target and nothing is
     * composited, because m_ModelRenderTexID is still 0.
     */
    public int ARC_ModelRender_Draw()
    {
        initBackgroundResourceIfNeed();
        /**< 强制后面的操作不切换FBO */
        if(null != m_ModelRenderFbo)
        {
            m_ModelRenderFbo.bind(true);
        }

        // Stays 2 when no engine is held; the composite step below still runs in that case.
        int nRet = 2;
        if(0 != m_ArcEng)
        {
            // Forces mode 0 on every draw, replacing any mode set through SetRenderMode or left
            // behind by GetGif.
            native_ARC_ModelRender_SetRenderMode(m_ArcEng, 0);
            if(0 != mBackgroundTextureId) {
                drawBackground(false);
                GLES30.glEnable(GLES30.GL_BLEND);
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

                nRet = native_ARC_ModelRender_Draw(m_ArcEng);

                GLES30.glDisable(GLES30.GL_BLEND);
            } else {
                nRet = native_ARC_ModelRender_Draw(m_ArcEng);
            }
        }


        /**< 解绑FBO,自动切换回原FBO */
        if(null != m_ModelRenderFbo)
        {
            m_ModelRenderFbo.unBind();
            // The id is cached here so that Uninit can zero it together with the framebuffer.
            m_ModelRenderTexID = m_ModelRenderFbo.getTextureId();
        }
        if((null != m_TextureRender) && (0 != m_ModelRenderTexID)){
            m_TextureRender.render(m_ModelRenderTexID, true);
        }

        return nRet;
    }

    /**
     * Applied only when an engine is held and ignored otherwise; the native result is discarded.
     */
    public void ARC_ModelRender_SetInputMode(int inputMode)
    {
        if (0 != m_ArcEng)
        {
            native_ARC_ModelRender_SetInputMode(m_ArcEng, inputMode);
        }
    }

    /**
     * Like Draw, but calls the native animated draw, passing the frame, eigen data and counts
     * through unchanged. With a null frame the stored background is uploaded if pending and drawn
     * first; with a frame it is neither uploaded nor drawn. Blending is enabled around the native
     * call in both cases, and the render mode is not reset to 0.
     */
    public int ARC_ModelRender_DrawAnim(ASVLOFFSCREEN frame, int arrayCount, float[] pEigenData, int animCount, boolean bLoop){
        if (frame == null)
        {
            initBackgroundResourceIfNeed();
        }
        /**< 强制后面的操作不切换FBO */
        if (null != m_ModelRenderFbo)
        {
            m_ModelRenderFbo.bind(true);
        }
        if(frame == null){
            if (0 != mBackgroundTextureId)
            {
                drawBackground(false);
            }
        }
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        int nRet = 2;
        if (0 != m_ArcEng)
        {
            nRet = native_ARC_ModelRender_DrawAnim(m_ArcEng, frame, arrayCount, pEigenData, animCount, bLoop);
        }

        GLES30.glDisable(GLES30.GL_BLEND);
        /**< 解绑FBO,自动切换回原FBO */
        if (null != m_ModelRenderFbo)
        {
            m_ModelRenderFbo.unBind();
            m_ModelRenderTexID = m_ModelRenderFbo.getTextureId();
        }
        if ((null != m_TextureRender) && (0 != m_ModelRenderTexID))
        {
            m_TextureRender.render(m_ModelRenderTexID, true);
        }

        return nRet;
    }

    /**
     * Returns 0 before the first Resize and after Uninit.
     */
    public int ARC_ModelRender_GetTexID()
    {
        if(null != m_ModelRenderFbo)
        {
            return m_ModelRenderFbo.getTextureId();
        }

        return 0;
    }

    /**
     * This setter and those below share one pattern: pass the arguments unchanged to the engine
     * and return its code, or 2 when no handle is held. No range checks run on the Java side.
     */
    public int ARC_ModelRender_SetInitInput(int cameraType, float movingOffsetX, float movingOffsetY){
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetInitInput(m_ArcEng, cameraType, movingOffsetX, movingOffsetY);
        }
        return 2;
    }

    public int ARC_ModelRender_SetMoveInput(int actionCode, float xDown, float yDown)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetMoveInput(m_ArcEng, actionCode, xDown, yDown);
        }

        return 2;
    }
    public int ARC_ModelRender_SetZoomInput(float fZoomRatio)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetZoomInput(m_ArcEng, fZoomRatio);
        }

        return 2;
    }
    public int ARC_ModelRender_ResetPos()
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_ResetPos(m_ArcEng);
        }

        return 2;
    }

    /**
     * A null mesh also returns 2, without calling native code.
     */
    public int ARC_ModelRender_SetMeshInfo(ARC_3DViewer_MESH mesh)
    {
        if(0 != m_ArcEng && null != mesh)
        {
            return native_ARC_ModelRender_SetMeshInfo(m_ArcEng, mesh);
        }

        return 2;
    }

    public int ARC_ModelRender_SetYRotateAngle(float angle)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetYRotateAngle(m_ArcEng, angle);
        }
        return 2;
    }

    /**
     * The three arrays are passed as they are; their lengths are not checked here.
     */
    public int ARC_ModelRender_GetDrawMatrix(float[] matrix_projection, float[] matrix_view, float[] matrix_model)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_GetDrawMatrix(m_ArcEng, matrix_projection, matrix_view, matrix_model);
        }
        return 2;
    }

    public int ARC_ModelRender_SetRenderMode(int renderMode)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetRenderMode(m_ArcEng, renderMode);
        }
        return 2;
    }

    public int ARC_ModelRender_SetDefaultPos(float rotateX,float rotateY,float rotateZ, ARC_RENDER_OFFSETANGLE angles)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetDefaultPos(m_ArcEng, rotateX, rotateY, rotateZ, angles);
        }
        return 2;
    }

    public int ARC_ModelRender_SetLightOnOff(boolean isOn)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetLightOnOff(m_ArcEng, isOn);
        }
        return 2;
    }

    public int ARC_ModelRender_SetRotateMode(boolean isHorScan, float horScanRound, float moveAngle, ARC_RENDER_HorScanAngle hor_angle)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetRotateMode(m_ArcEng, isHorScan, horScanRound, moveAngle, hor_angle);
        }
        return 2;
    }

    public int ARC_ModelRender_SetZoomRange(float scaleMin, float scaleMax)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_SetZoomRange(m_ArcEng, scaleMin, scaleMax);
        }
        return 2;
    }

    /**
     * Chooses the loader by extension, compared in lower case, so Model.GLTF goes to the glTF
     * loader and head.OBJ to the OBJ loader. Any other extension returns 3, and a missing engine,
     * path or mesh returns 2.
     */
    public int ARC_ModelRender_GetMesh(String meshPath, ARC_3DViewer_MESH mesh)
    {
        if(0 != m_ArcEng && null != meshPath && null != mesh)
        {
            if(meshPath.toLowerCase().endsWith(".gltf")) {
                return ARC_ModelRender_GetMeshFromGltf(meshPath, mesh);
            } else if(meshPath.toLowerCase().endsWith(".obj")) {
                return ARC_ModelRender_GetMeshFromObj(meshPath, mesh);
            } else {
                return 3;
            }
        }

        return 2;
    }

    public int ARC_ModelRender_GetMeshFromObj(String objPath, ARC_3DViewer_MESH mesh)
    {
        if(0 == m_ArcEng || null == objPath || null == mesh)
        {
            return 2;
        }

        // The file must exist and must not be a directory; otherwise 2 is returned before native
        // code sees the path.
        File file = new File(objPath);
        if(!file.exists() || file.isDirectory())
        {
            return 2;
        }

        return native_ARC_ModelRender_GetMeshFromObj(m_ArcEng, objPath, mesh);
    }

    public int ARC_ModelRender_GetMeshFromGltf(String gltfPath, ARC_3DViewer_MESH mesh)
    {
        if(0 == m_ArcEng || null == gltfPath || null == mesh)
        {
            return 2;
        }
        File file = new File(gltfPath);
        if(!file.exists() || file.isDirectory())
        {
            return 2;
        }

        // The glTF file is accepted only with a sibling .bin of the same base name, so
        // /data/models/car.gltf needs /data/models/car.bin. removeExtension drops only the last
        // extension, so car.v2.gltf looks for car.v2.bin.
        String fileNameWithExtension = file.getName();
        String fileNameWithoutExtension = FilenameUtils.removeExtension(fileNameWithExtension);
        String parentPath = file.getParent();
        String binFilePath = parentPath + File.separator + fileNameWithoutExtension + ".bin";
        file = new File(binFilePath);
        if(!file.exists() || file.isDirectory())
        {
            return 2;
        }

        return native_ARC_ModelRender_GetMeshFromGltf(m_ArcEng, gltfPath, mesh);
    }

    /**
     * Returns false both for no hit and for no engine, so callers cannot tell those cases apart.
     */
    public boolean ARC_ModelRender_IsTouched(MPOINTF touchPoint)
    {
        if(0 != m_ArcEng)
        {
            return native_ARC_ModelRender_IsTouched(m_ArcEng, touchPoint);
        }
        return false;
    }

    /**
     * Unlike the OBJ and glTF loaders, this one does not check that the path exists before the
     * native call.
     */
    public int ARC_ModelRender_LoadJwMesh(String srcJwPath, ARC_3DViewer_MESH mesh)
    {
        if(0 == m_ArcEng || null == srcJwPath || null == mesh)
        {
            return 2;
        }
        return native_ARC_ModelRender_LoadJwMesh(m_ArcEng, srcJwPath, mesh);
    }

    /**
     * Only stores the bitmap and marks it pending. The texture is made during the next Draw,
     * GetGif, or DrawAnim with a null frame. A null bitmap returns 2 and keeps the current
     * background. The bitmap is held by reference and must stay usable until that upload.
     */
    public int ARC_ModelRender_LoadBackground(Bitmap bitmap) {
        if(null != bitmap) {
            mBackgroudBitmap = bitmap;
            mIsBackgroundUpdated = true;
            return 0;
        }
        return 2;
    }

    /**
     * Pending watermark image. It is uploaded on the first GetGif after it is set, but only while
     * no watermark texture exists.
     */
    private Bitmap mWaterMarkerBitmap;
    private int mWaterMarkerTextureId;

    private MRECT mGifWaterMarkerPosition;

    /**
     * Stores the bitmap and copies the rectangle into mGifWaterMarkerPosition, which InitGif must
     * have created. A null bitmap returns 2, but the rectangle is still validated and stored.
     */
    public int ARC_ModelRender_LoadGifWaterMarker(Bitmap bitmap, @NonNull MRECT waterMarkerPosition) {
        int nRet = 2;
        if(null != bitmap) {
            mWaterMarkerBitmap = bitmap;
            nRet = 0;
        }
        int width = waterMarkerPosition.right - waterMarkerPosition.left;
        int height = waterMarkerPosition.bottom - waterMarkerPosition.top;
        // A width or height below 5 throws. Left 10 with right 14 gives width 4 and throws; right
        // 15 gives width 5 and passes.
        if(width < WATER_MARKER_MIN_TOLERANCE || height < WATER_MARKER_MIN_TOLERANCE){
            throw new IllegalArgumentException("width and height of watermarker must > "
                    + WATER_MARKER_MIN_TOLERANCE + " , but we got waterMarkerPosition = " + waterMarkerPosition);
        }
        // The fields are copied rather than the reference kept, so later changes to the caller's
        // MRECT do not move the watermark.
        mGifWaterMarkerPosition.left = waterMarkerPosition.left;
        mGifWaterMarkerPosition.top = waterMarkerPosition.top;
        mGifWaterMarkerPosition.right = waterMarkerPosition.right;
        mGifWaterMarkerPosition.bottom = waterMarkerPosition.bottom;
        return nRet;
    }

    /**
     * Draws the background texture through the shared renderer, passing saveOff straight to
     * render; every call site here passes false. It does nothing until a background has been
     * uploaded.
     */
    private void drawBackground(boolean saveOff) {
        if(0 == mBackgroundTextureId || null == m_TextureRender) {
            return;
        }
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mBackgroundTextureId);
        m_TextureRender.render(mBackgroundTextureId, saveOff);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

    }

    /**
     * Uploads the pending bitmap as a new full-size texture at level 0 with border 0, deleting the
     * old texture first so only one is kept. Clearing the flag makes later calls do nothing until
     * LoadBackground runs again.
     */
    private void initBackgroundResourceIfNeed() {
        if(mIsBackgroundUpdated) {
            if(0 != mBackgroundTextureId) {
                GLTools.deleteTextureId(mBackgroundTextureId);
                mBackgroundTextureId = 0;
            }

            mBackgoundTextureWidth = mBackgroudBitmap.getWidth();
            mBackgroundTextureHeight = mBackgroudBitmap.getHeight();
            mBackgroundTextureId = GLTools.createTextureId(false);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mBackgroundTextureId);
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, mBackgroudBitmap, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            mIsBackgroundUpdated = false;
        }
    }

    /**
     * Created once; UninitGif frees it and nulls the field, so the next GIF frame creates a new
     * one.
     */
    private void initSquareRenderIfNeed(){
        if(null == mSqaureTextureRender) {
            mSqaureTextureRender = new GLTextureRender();
            mSqaureTextureRender.initRender();
        }
    }
    /**
     * A bitmap loaded while a watermark texture already exists is not uploaded until UninitGif
     * deletes that texture.
     */
    private void initGifWaterMarkerIfNeed(){
        if(mWaterMarkerBitmap != null){
            if(mWaterMarkerTextureId == 0){
                mWaterMarkerTextureId = GLTools.createTextureId(false);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mWaterMarkerTextureId);
                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, mWaterMarkerBitmap, 0);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            }
        }
    }

    /**
     * The handle and every argument go to native code as they are; no Java-side check runs first.
     */
    public int ARC_ModelRender_SaveMeshData(String objFilePath, String bkTexturePath, String[] roughnessTextures, String[] embossTextures)
    {
        return native_ARC_ModelRender_SaveMeshData(m_ArcEng, objFilePath, bkTexturePath, roughnessTextures, embossTextures);
    }
    /**
     * Returns 2 for a null path or glTF name, or when both field arrays are given with different
     * lengths (for example 2 names and 3 contents); a single null array passes. It returns 3 when
     * the directory is missing and mkdirs fails, and otherwise saves through native code.
     */
    public int ARC_ModelRender_SaveGltfDataWithTextFields(String path, String gltfFileName, String binFileName, String[] textFieldsName, String[] textFieldsContents )
    {
        if(path == null || gltfFileName == null){
            return 2;
        }
        if(textFieldsName != null && textFieldsContents != null){
            if(textFieldsName.length != textFieldsContents.length){
                return 2;
            }
        }

        File file = new File(path);
        if(!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if(!mkdirs){
                return 3;
            }
        }
        return native_ARC_ModelRender_SaveGltfDataWithTextFields(m_ArcEng, path, gltfFileName, binFileName, textFieldsName,textFieldsContents);
    }


    /**
     * Both libraries load when the class is initialized, before any native method can run, with
     * arc3drender loaded first.
     */
    static
    {
        System.loadLibrary("arc3drender");
        System.loadLibrary("arc_3d_viewer_jni");

    }

    private native int native_ARC_ModelRender_Init();

    private native int native_ARC_ModelRender_Uninit(long arcEng);

    private native int native_ARC_ModelRender_Resize(long arcEng, int width, int height);

    private native int native_ARC_ModelRender_Draw(long arcEng);
    private native int native_ARC_ModelRender_DrawAnim(long arcEng, ASVLOFFSCREEN frame, int arrayCount, float[] pEigenData, int animCount, boolean bLoop);
    private native int native_ARC_ModelRender_SetInitInput(long arcEng, int cameraType, float movingOffsetX, float movingOffsetY);
    private native int native_ARC_ModelRender_SetMoveInput(long arcEng, int actionCode, float xDown, float yDown);
    private native int native_ARC_ModelRender_SetZoomInput(long arcEng, float fZoomRatio);
    private native int native_ARC_ModelRender_ResetPos(long arcEng);

    private native int native_ARC_ModelRender_SetMeshInfo(long arcEng, ARC_3DViewer_MESH mesh);

    private native int native_ARC_ModelRender_SetYRotateAngle(long arcEng, float angle);

    private native int native_ARC_ModelRender_GetDrawMatrix(long arcEng, float[] matrix_projection, float[] matrix_view, float[] matrix_model);

    private native int native_ARC_ModelRender_SetRenderMode(long arcEng, int renderMode);

    private native int native_ARC_ModelRender_SetDefaultPos(long arcEng, float rotateX, float rotateY, float rotateZ, ARC_RENDER_OFFSETANGLE angles);

    private native int native_ARC_ModelRender_SetLightOnOff(long arcEng, boolean isOn);

    private native int native_ARC_ModelRender_SetRotateMode(long arcEng, boolean isHorScan, float horScanRound, float moveAngle, ARC_RENDER_HorScanAngle hor_angle);

    private native int native_ARC_ModelRender_SetZoomRange(long arcEng, float scaleMin, float scaleMax);

    private native int native_ARC_ModelRender_GetMeshFromObj(long arcEng, String objPath, ARC_3DViewer_MESH mesh);
    private native int native_ARC_ModelRender_GetMeshFromGltf(long arcEng, String gltfPath, ARC_3DViewer_MESH mesh);
    private native int native_ARC_ModelRender_SetInputMode(long arcEng, int inputMode);
    private native boolean native_ARC_ModelRender_IsTouched(long arcEng, MPOINTF touchPoint);

    private native int native_ARC_ModelRender_LoadJwMesh(long arcEng, String srcJwPath, ARC_3DViewer_MESH mesh);

    private native int native_ARC_ModelRender_SaveMeshData(long arcEng, String objFilePath, String bkTexturePath, String[] roughnessTextures, String[] embossTextures);
    private native int native_ARC_ModelRender_SaveGltfDataWithTextFields(long arcEng, String path, String gltfFileName, String binFileName, String[] textFieldsName, String[] textFieldsContents );

}
