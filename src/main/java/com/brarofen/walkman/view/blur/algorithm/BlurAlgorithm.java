/*
 * Maps each blur algorithm to a new processor instance, here STACKBLUR to StackBlurProcessor.
 */
package com.brarofen.walkman.view.blur.algorithm;

import blur.BlurProcessor;
import blur.StackBlurProcessor;

public enum BlurAlgorithm {

    STACKBLUR;

    public static BlurProcessor getBlur(BlurAlgorithm algorithm) {
        switch (algorithm) {
        case STACKBLUR:
            return new StackBlurProcessor();
        }
        // Only reached by a constant without a case.
        return null;
    }
}
