/*
 * Compiles shader sources one at a time into an accumulated list, then links them into a
 * ShaderProgram. Compile or link failures log GL's info log and throw RuntimeException. After a
 * successful link the shaders are detached and handed to the ShaderProgram, which deletes them on
 * release. A GL context must be current throughout.
 */
package com.brameren.media.opengl.android;

import android.opengl.GLES20;

import com.brameren.environment.Logger;

import java.util.ArrayList;

final class ShaderProgramBuilder {

    private static final String TAG = ShaderProgramBuilder.class.getSimpleName();
    /**
     * Passed by reference to the built ShaderProgram, whose release clears it.
     */
    private final ArrayList<Integer> glShaders_ = new ArrayList<>();

    public ShaderProgramBuilder() {
    }

    /**
     * Returns this so calls chain, for example vertex source then fragment source, before
     * buildShaderProgram.
     */
    public ShaderProgramBuilder withShaderSourceString(final int shaderType, final String source) {
        final int glShader = GLES20.glCreateShader(shaderType);
        GlUtilities.glCheck("GLES20.glCreateShader(shaderType)");
        GLES20.glShaderSource(glShader, source);
        GlUtilities.glCheck("GLES20.glShaderSource(glShader, source)");
        GLES20.glCompileShader(glShader);
        GlUtilities.glCheck("GLES20.glCompileShader(glShader)");
        // The compile result is read from the shader status, because glGetError does not report
        // compile failure.
        final int[] compileStatus = {0};
        GLES20.glGetShaderiv(glShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // Only this shader is deleted before throwing; shaders added by earlier calls stay in the
        // list.
        if (compileStatus[0] != GLES20.GL_TRUE) {
            final String infoLog = GLES20.glGetShaderInfoLog(glShader);
            GlUtilities.glCheck("GLES20.glGetShaderInfoLog(glShader)");
            GLES20.glDeleteShader(glShader);
            GlUtilities.glCheck("GLES20.glDeleteShader(glShader)");
            Logger.error(TAG, "Shader compilation failed: " + infoLog);
            throw new RuntimeException("Shader compilation failed");
        }

        glShaders_.add(glShader);
        return this;
    }

    public ShaderProgram buildShaderProgram() {
        final int glShaderProgram = GLES20.glCreateProgram();
        GlUtilities.glCheck("GLES20.glCreateProgram()");
        for (final Integer shader : glShaders_) {
            GLES20.glAttachShader(glShaderProgram, shader);
            GlUtilities.glCheck("GLES20.glAttachShader(glShaderProgram, glShader)");
        }

        GLES20.glLinkProgram(glShaderProgram);
        GlUtilities.glCheck("GLES20.glLinkProgram(glShaderProgram)");
        final int[] linkStatus = {0};
        GLES20.glGetProgramiv(glShaderProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure only the program is deleted; the compiled shaders stay in the list.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            final String infoLog = GLES20.glGetProgramInfoLog(glShaderProgram);
            GlUtilities.glCheck("GLES20.glGetProgramInfoLog(glShaderProgram)");
            GLES20.glDeleteProgram(glShaderProgram);
            GlUtilities.glCheck("GLES20.glDeleteProgram(glShaderProgram)");
            Logger.error(TAG, "Shader program link failed: " + infoLog);
            throw new RuntimeException("Shader program link failed");
        }

        // Only the GL error flag is checked here; the validation status itself is not read.
        GLES20.glValidateProgram(glShaderProgram);
        GlUtilities.glCheck("GLES20.glValidateProgram(glShaderProgram)");
        // Detaching after a successful link leaves the program usable, and the shaders are still
        // deleted later by ShaderProgram.release.
        for (final Integer shader : glShaders_) {
            GLES20.glDetachShader(glShaderProgram, shader);
            GlUtilities.glCheck("GLES20.glDetachShader(glShaderProgram, glShader)");
        }

        // The program takes over the same list object, so its release deletes these shaders.
        return new ShaderProgram(glShaderProgram, glShaders_);
    }

}
