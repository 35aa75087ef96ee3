/*
 * Owns a linked GL program handle and the shader handles it was built from. setUniform and
 * setVertexAttribute make this program current, apply the value, then restore whichever program
 * was current before. release deletes the program and its shaders and marks the handle -1, after
 * which the other calls fail their asserts. Every call needs a current GL context on the calling
 * thread.
 */
package com.brameren.media.opengl.android;

import android.opengl.GLES20;

import com.brameren.system.PhenixAssert;

import java.nio.Buffer;
import java.util.ArrayList;

final class ShaderProgram {

    /**
     * Becomes -1 after release; 0 is accepted at construction only together with a null shader
     * list.
     */
    private int glProgram_;
    private final ArrayList<Integer> glShaders_;

    /**
     * The asserts require program 0 to pair with a null list, and a nonzero program with a
     * non-null list holding no zero handles. The list is stored as given, and release clears it.
     */
    public ShaderProgram(final int glProgram, final ArrayList<Integer> glShaders) {
        PhenixAssert.phenixAssert(
                glProgram != 0 || glShaders == null,
                "For null shader program, shaders list must be null");
        PhenixAssert.phenixAssert(
                glProgram == 0 || glShaders != null,
                "For non-null shader program, shaders list must not be null");
        if (glShaders != null) {
            for (final Integer glShader : glShaders) {
                PhenixAssert.phenixAssert(glShader != 0, "Shaders must be nonzero");
            }
        }
        glProgram_ = glProgram;
        glShaders_ = glShaders;
    }

    public void activate() {
        PhenixAssert.phenixAssert(glProgram_ != -1,
                "Attempted to activate shader program that has been released");
        GLES20.glUseProgram(glProgram_);
        GlUtilities.glCheck("GLES20.glUseProgram(glProgram_)");
    }

    public void setUniform(final String uniformName, final int value) {
        PhenixAssert.phenixAssert(glProgram_ != -1,
                "Attempted to set uniform on shader program that has been released");
        // Saved so the caller's current program is restored at the end.
        final int previousProgram = getCurrentProgram();
        activate();
        // The location is looked up by name on each call. A name absent from the program yields
        // -1, which GL ignores in glUniform1i.
        final int uniformLocation = GLES20.glGetUniformLocation(glProgram_, uniformName);
        GlUtilities.glCheck("GLES20.glGetUniformLocation(glProgram_, name)");
        GLES20.glUniform1i(uniformLocation, value);
        GlUtilities.glCheck("GLES20.glUniform1i(uniformLocation, value)");
        GLES20.glUseProgram(previousProgram);
        GlUtilities.glCheck("GLES20.glUseProgram(previousProgram)");
    }

    public void setVertexAttribute(final String attributeName, final Buffer value,
                                   final int componentSize, final int type) {
        PhenixAssert.phenixAssert(glProgram_ != -1,
                "Attempted to set vertex attribute on shader program that has been released");
        final int previousProgram = getCurrentProgram();
        activate();
        final int attributeLocation = GLES20.glGetAttribLocation(glProgram_, attributeName);
        GlUtilities.glCheck("GLES20.glGetAttribLocation(glProgram_, name)");
        // Rewinds the buffer so GL reads from its first element. A stride of 0 means tightly
        // packed values with no normalization; for example componentSize 2 with GL_FLOAT reads
        // consecutive float pairs.
        value.position(0);
        GLES20.glVertexAttribPointer(attributeLocation, componentSize, type, false, 0, value);
        GlUtilities.glCheck("GLES20.glVertexAttribPointer(attributeLocation, componentSize, type, false, 0, value)");
        // Enabling applies to the attribute location and stays in effect after the previous
        // program is restored.
        GLES20.glEnableVertexAttribArray(attributeLocation);
        GlUtilities.glCheck("GLES20.glEnableVertexAttribArray(attributeLocation)");
        GLES20.glUseProgram(previousProgram);
        GlUtilities.glCheck("GLES20.glUseProgram(previousProgram)");
    }

    /**
     * Safe to repeat, because the handle becomes -1 and the list is cleared, so a second call
     * deletes nothing.
     */
    public void release() {
        if (glProgram_ != -1) {
            GLES20.glDeleteProgram(glProgram_);
            GlUtilities.glCheck("GLES20.glDeleteProgram(glProgram_)");
            glProgram_ = -1;
        }
        if (glShaders_ == null) {
            return;
        }
        for (final Integer glShader : glShaders_) {
            GLES20.glDeleteShader(glShader);
            GlUtilities.glCheck("GLES20.glDeleteShader(glShader)");
        }
        glShaders_.clear();
    }

    private int getCurrentProgram() {
        final int[] retVal = {0};
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, retVal, 0);
        return retVal[0];
    }

}
