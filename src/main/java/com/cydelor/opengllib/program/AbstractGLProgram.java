/*
 * Compiles and links a vertex and fragment shader pair into a GLES 2.0 program, and wraps uniform
 * setters and location lookups around its id. The program is built lazily: use() calls build()
 * when it is not yet linked. release() deletes the program and clears the linked flag, so the next
 * use() builds it again. Every call needs a current GL context on the calling thread. Location
 * lookups only mean something after a successful build.
 */
package com.cydelor.opengllib.program;

import android.opengl.GLES20;

import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.util.TextureUtils;

public abstract class AbstractGLProgram implements ShaderProgram {

    private int programId;
    private String vertexSource;
    private String fragmentSource;
    private boolean linked = false;

    public AbstractGLProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
        this.linked = false;
    }


    /**
     * Returns true only when this call both linked and validated the program. It returns false
     * when the program is already linked and on any compile, link or validate failure; in the
     * failure cases linked stays false, so a later use() tries again.
     */
    public boolean build() {
        if (linked) {
            return false;
        }

        int vertShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        TextureUtils.checkGlError("glCreateShader GL_VERTEX_SHADER");
        int fragShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        TextureUtils.checkGlError("glCreateShader GL_FRAGMENT_SHADER");

        GLES20.glShaderSource(vertShader, vertexSource);
        TextureUtils.checkGlError("glShaderSource vert");
        GLES20.glShaderSource(fragShader, fragmentSource);
        TextureUtils.checkGlError("glShaderSource frag");

        if (!compileShader(vertShader)) {
            GLES20.glDeleteShader(fragShader);
            return false;
        }
        if (!compileShader(fragShader)) {
            GLES20.glDeleteShader(vertShader);
            return false;
        }

        programId = GLES20.glCreateProgram();
        TextureUtils.checkGlError("glCreateProgram");
        GLES20.glAttachShader(programId, vertShader);
        TextureUtils.checkGlError("glAttachShader vert");
        // Deleting a shader after attaching it only flags it for deletion; GL frees it once the
        // program holding it is deleted.
        GLES20.glDeleteShader(vertShader);
        GLES20.glAttachShader(programId, fragShader);
        TextureUtils.checkGlError("glAttachShader frag");
        GLES20.glDeleteShader(fragShader);
        GLES20.glLinkProgram(programId);
        TextureUtils.checkGlError("glLinkProgram");

        // Check the link status.
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Logger.d("Error linking shader program: ", GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            programId = 0;
            return false;
        }
        // Validation checks the program against the current GL state; the same one-element array
        // is reused to hold its status.
        GLES20.glValidateProgram(programId);
        GLES20.glGetProgramiv(programId, GLES20.GL_VALIDATE_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Logger.logFormat("GLBaseProgram","Failed to validate program %d", programId);
            GLES20.glDeleteProgram(programId);
            programId = 0;
            return false;
        }

        linked = true;
        return true;
    }

    @Override
    public void use() {
        // Builds on first use; the boolean that build() returns is not consulted here.
        if (!linked) {
            build();
        }
        GLES20.glUseProgram(programId);
        TextureUtils.checkGlError("glUseProgram");
    }

    @Override
    public void unuse() {
        GLES20.glUseProgram(0);
        TextureUtils.checkGlError("glunUseProgram");
    }

    @Override
    public void release() {
        // glIsProgram is false for 0 and for ids that were never built, so calling release()
        // before build(), or calling it twice, deletes nothing.
        if (GLES20.glIsProgram(programId)) {
            GLES20.glDeleteProgram(programId);
            TextureUtils.checkGlError("glDeleteProgram");
        }
        programId = 0;
        linked = false;
    }

    @Override
    public void setUniform1i(int location, int value) {
        applyUniform1i(location, value);
    }

    @Override
    public void setUniform1f(int location, float value) {
        applyUniform1f(location, value);
        TextureUtils.checkGlError("setUniform1f");
    }

    public void applyUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
        TextureUtils.checkGlError("setUniform1iv");
    }

    public void applyUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
        TextureUtils.checkGlError("setUniform1f");
    }

    @Override
    public void setUniform1fv(int location, int count, float[] value, int offset) {
        GLES20.glUniform1fv(location, count, value, offset);
        TextureUtils.checkGlError("setUniform1fv");
    }

    @Override
    public void setUniformMatrix4f(int location, int count, boolean transpose, float[] value) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, 0);
        TextureUtils.checkGlError("setMatrix4f");
    }


    @Override
    public int getAttribLocation(String attribName) {
        return GLES20.glGetAttribLocation(programId, attribName);
    }

    /**
     * Returns -1 when the name is not an active uniform; GL ignores uniform calls made with
     * location -1.
     */
    @Override
    public int getUniformLocation(String uniformName) {
        return GLES20.glGetUniformLocation(programId, uniformName);
    }

    /**
     * Compiles a shader that already has its source, and returns whether GL_COMPILE_STATUS came
     * back nonzero. On failure it logs the shader's info log and deletes the shader.
     */
    private boolean compileShader(int shader) {
        int[] result = new int[1];
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, result, 0);
        if (result[0] == 0) {
            Logger.d("GLBaseProgram","compileShader error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return false;
        }
        return true;
    }

}
