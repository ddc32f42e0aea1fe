/*
 * Two static factories that each return a new FaceProcessor, one backed by FaceDecorator and the
 * other by RtFaceDecorator.
 */
package com.cydelor.beautyedit;

import com.cydelor.advanceditor.editbase.a.FaceProcessor;

public class FaceDecoratorFactory {
    public static FaceProcessor createFaceDecorator() {
        return new FaceDecoratorProcessor();
    }

    public static FaceProcessor createRtFaceDecorator() {
        return new RtFaceDecoratorProcessor();
    }
}
