/*
 * Resizes video frames written into an input Surface onto a target Surface of a different size,
 * using OpenGL ES. The constructor makes the target's rendering context current, builds a
 * pass-through shader pair, creates an external texture with a SurfaceTexture and Surface over it,
 * releases the context, then registers itself as the frame listener. Each frame a producer writes
 * to getSurface() triggers onFrameAvailable. That method latches the frame into the texture, draws
 * it stretched over the whole target viewport as a quad, and swaps buffers. release() tears down
 * the surface, shader program and context, in that order.
 */
package com.brameren.media.opengl.android;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.brameren.environment.Logger;

import java.nio.ByteBuffer;

public final class SurfaceScaler implements SurfaceTexture.OnFrameAvailableListener
{
    /**
     * Passes clip-space positions through unchanged and forwards each vertex's texture coordinate
     * to the fragment stage.
     */
    private static final String VERTEX_SHADER_SOURCE =
            "attribute vec4 vertexPosition;\n" +
            "attribute vec2 vertexTextureCoordinates;\n" +
            "varying vec2 textureCoordinates;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = vertexPosition;\n" +
            "    textureCoordinates = vertexTextureCoordinates;\n" +
            "}\n";

    /**
     * Samples through samplerExternalOES because a SurfaceTexture's texture is bound to
     * GL_TEXTURE_EXTERNAL_OES, which needs the OES external-image extension rather than a plain
     * sampler2D.
     */
    private static final String FRAGMENT_SHADER_SOURCE =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES texture;\n" +
            "varying vec2 textureCoordinates;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(texture, textureCoordinates);\n" +
            "}\n";

    private static final String TAG = SurfaceScaler.class.getSimpleName();

    /**
     * Four clip-space corners as x,y,z triples in triangle-strip order: top-left, top-right,
     * bottom-left, bottom-right.
     */
    private final float VERTICES[] = new float[]
    {
        -1.0f, 1.0f, -0.0f, 1.0f, 1.0f, -0.0f, -1.0f, -1.0f, -0.0f, 1.0f, -1.0f, -0.0f
    };

    /**
     * Pairs with VERTICES in the same order, so the top-left vertex samples (0,0) and the
     * bottom-left samples (0,1).
     */
    private final float TEXTURE_COORDINATES[] = new float[]
    {
        0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
    };

    private final int width_, height_;
    /**
     * Viewport size used for every frame; the source is stretched to it whatever the source aspect
     * ratio.
     */
    private final int targetWidth_, targetHeight_;
    private final ByteBuffer triStripVerticesBuffer_;
    private final ByteBuffer textureCoordinatesBuffer_;

    private Surface sourceSurface_;
    private SurfaceTexture sourceSurfaceTexture_;
    private int sourceTextureGlName_;
    private SurfaceRenderingContext renderingContext_;
    private ShaderProgram shaderProgram_;

    public SurfaceScaler(
            Surface targetSurface,
            int width,
            int height,
            int targetWidth,
            int targetHeight,
            int nativeVisualId)
    {
        width_ = width;
        height_ = height;
        targetWidth_ = targetWidth;
        targetHeight_ = targetHeight;
        triStripVerticesBuffer_ = GlUtilities.bufferFromFloatArray(VERTICES);
        textureCoordinatesBuffer_ = GlUtilities.bufferFromFloatArray(TEXTURE_COORDINATES);

        // Create and activate rendering context
        renderingContext_ = new SurfaceRenderingContext(targetSurface, nativeVisualId);
        // The context must be current here because the shader build and glGenTextures below act on
        // the current context.
        renderingContext_.activate();

        // Build shader program
        shaderProgram_ = new ShaderProgramBuilder()
                .withShaderSourceString(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_SOURCE)
                .withShaderSourceString(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_SOURCE)
                .buildShaderProgram();

        // Create GL texture and the source surface that goes with it
        createSourceSurface(width, height);

        // Left inactive after setup; onFrameAvailable activates it again for each frame and
        // deactivates it afterwards.
        renderingContext_.deactivate();

        // At this point, we have a source surface. Set ourselves as its callback listener.
        // We will get an update every time new data is written to the surface.
        sourceSurfaceTexture_.setOnFrameAvailableListener(this);
    }

    /* This method creates an internal GL texture and a Surface that is mapped onto it.
     * The texture will be read from our onFrameAvailable callback.
     */
    private void createSourceSurface(int width, int height)
    {
        int glTextures[] = new int[1];
        glTextures[0] = 0;
        GLES20.glGenTextures(1, glTextures, 0);
        GlUtilities.glCheck("glGenTextures(1, glTextures, 0)");
        sourceTextureGlName_ = glTextures[0];
        // Binds the SurfaceTexture to the freshly generated texture name, so updateTexImage later
        // fills that texture.
        sourceSurfaceTexture_ = new SurfaceTexture(sourceTextureGlName_);
        // Sets the size of the buffers producers get from the Surface when they do not choose one,
        // here the source width x height.
        sourceSurfaceTexture_.setDefaultBufferSize(width, height);
        sourceSurface_ = new Surface(sourceSurfaceTexture_);
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        try
        {
            // Returns early once release() has cleared the context.
            if (renderingContext_ == null)
            {
                Logger.error(TAG, "SurfaceScaler.onFrameAvailable: Rendering context is not initialized");
                return;
            }
            // Must precede updateTexImage, which writes into a texture owned by this context.
            renderingContext_.activate();

            // Grab the frame data
            surfaceTexture.updateTexImage();

            // Render into the whole target surface
            GLES20.glViewport(0, 0, targetWidth_, targetHeight_);
            GlUtilities.glCheck("glViewport(0, 0, targetWidth_, targetHeight_)");

            // Clears to opaque black before drawing.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GlUtilities.glCheck("glClearColor(0.0f, 0.0f, 0.0f, 1.0f)");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GlUtilities.glCheck("glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT)");

            shaderProgram_.activate();

            // Selects unit 0 and binds the external texture there; setUniform("texture", 0) below
            // points the sampler at this unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtilities.glCheck("glActiveTexture(GLES20.GL_TEXTURE0)");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, sourceTextureGlName_);
            GlUtilities.glCheck("glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, sourceTextureGlName_)");

            shaderProgram_.setVertexAttribute("vertexPosition", triStripVerticesBuffer_, 3, GLES20.GL_FLOAT);
            shaderProgram_.setVertexAttribute("vertexTextureCoordinates", textureCoordinatesBuffer_, 2, GLES20.GL_FLOAT);
            shaderProgram_.setUniform("texture", 0);
            // Four vertices as a strip form two triangles covering the whole viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtilities.glCheck("glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

            // Presents the drawn frame on the target surface.
            renderingContext_.swapBuffers();

            // Unbinds the program so no program stays bound once the context is deactivated.
            GLES20.glUseProgram(0);
            GlUtilities.glCheck("glUseProgram(0)");
            renderingContext_.deactivate();
        }
        catch (Exception e)
        {
            // Logs and swallows any failure so one bad frame does not throw out of the listener
            // callback.
            Logger.error(TAG, "Caught Exception in onFrameAvailable().", e);
        }
    }

    /**
     * Surface that producers write source frames into; null after release().
     */
    public final Surface getSurface()
    {
        return sourceSurface_;
    }

    /**
     * Removes the listener before releasing the SurfaceTexture so no frame callback reaches a
     * released object; nulling each field makes a second call do nothing.
     */
    public void release()
    {
        if (sourceSurfaceTexture_ != null)
        {
            sourceSurface_.release();
            sourceSurface_ = null;
            sourceSurfaceTexture_.setOnFrameAvailableListener(null);
            sourceSurfaceTexture_.release();
            sourceSurfaceTexture_ = null;
        }

        if (shaderProgram_ != null)
        {
            shaderProgram_.release();
            shaderProgram_ = null;
        }

        if (renderingContext_ != null)
        {
            renderingContext_.release();
            renderingContext_ = null;
        }
    }
}
