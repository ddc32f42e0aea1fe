/*
 * Declares what renderers rely on from a GL program: bind and unbind it, free it, look up uniform
 * and attribute locations, and set uniform values by location.
 */
package com.cydelor.opengllib.program;

public interface ShaderProgram {

    void use();
    void unuse();
    void release();

    void setUniform1i(int location,int value);

    void setUniform1f(int location,float value);

    void setUniformMatrix4f(int location, int count, boolean transpose, float[] value);

    void setUniform1fv(int location, int count, float[] value, int offset);

    int getUniformLocation(String uniformName);

    int getAttribLocation(String attribName);
}
