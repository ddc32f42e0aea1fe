/*
 * Concrete program that uses the base class's build and uniform handling unchanged.
 */
package com.cydelor.opengllib.program;

public class SimpleGLProgram extends AbstractGLProgram {

    public SimpleGLProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
