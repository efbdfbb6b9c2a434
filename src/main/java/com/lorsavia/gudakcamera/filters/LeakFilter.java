/*
 * Two-input GPU filter that blends a second texture onto the image using one of three blend
 * formulas, each scaled by a single alpha uniform. getFragmentShader maps a Type to the matching
 * shader source, and the constructor takes that source together with the alpha. onInit looks up
 * the alpha uniform once the program is built, and onInitialized uploads the stored value. mAlpha
 * is only written by the constructor, so a new filter is needed for a different strength. Every
 * shader writes an opaque result with alpha 1.0.
 */
package com.lorsavia.gudakcamera.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class LeakFilter extends GPUImageTwoInputFilter {
    private final static String TAG = "LeakFilter";

    /**
     * Composites the overlay over the base by the overlay's own alpha and scales that by alpha to
     * get the leak color. It then picks one branch for all three channels from the base luminance,
     * using the Rec. 709 weights. For a dark pixel (below 0.5) with base.r 0.3 and leakR 0.8, the
     * result is 2 * 0.3 * 0.8 = 0.48. For a bright pixel with base.r 0.7 and leakR 0.8, it is 1 -
     * 2 * 0.3 * 0.2 = 0.88.
     */
    private static final String OVERLAY_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "uniform highp float alpha;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "\n" +
            "mediump float leakA = overlay.a;\n" +
            "mediump float leakR = (overlay.r * leakA + base.r * (1.0 - leakA)) * alpha;\n" +
            "mediump float leakG = (overlay.g * leakA + base.g * (1.0 - leakA)) * alpha;\n" +
            "mediump float leakB = (overlay.b * leakA + base.b * (1.0 - leakA)) * alpha;\n" +
            "\n" +
            "mediump float value = 0.2126 * base.r + 0.7152 * base.g + 0.0722 * base.b;\n" +
            "mediump float r;\n" +
            "mediump float g;\n" +
            "mediump float b;\n" +
            "if(value < 0.5) {\n" +
            "r = clamp(2.0 * base.r * leakR, 0.0, 1.0);\n" +
            "g = clamp(2.0 * base.g * leakG, 0.0, 1.0);\n" +
            "b = clamp(2.0 * base.b * leakB, 0.0, 1.0);\n" +
            "} else {\n" +
            "r = clamp(1.0 - 2.0 * (1.0 - base.r) * (1.0 - leakR), 0.0, 1.0);\n" +
            "g = clamp(1.0 - 2.0 * (1.0 - base.g) * (1.0 - leakG), 0.0, 1.0);\n" +
            "b = clamp(1.0 - 2.0 * (1.0 - base.b) * (1.0 - leakB), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}\n";

    /**
     * Screen blend of the overlay scaled by alpha; the overlay's own alpha channel is not used.
     * Because both factors stay within [0, 1], the result never drops below the base: base 0.5,
     * overlay 0.6 and alpha 0.5 give 1 - 0.5 * 0.7 = 0.65.
     */
    private static final String SCREEN_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "uniform highp float alpha;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "\n" +
            "mediump float r = clamp((1.0 - (1.0 - base.r)*(1.0 - (overlay.r * alpha))), 0.0, 1.0);\n" +
            "mediump float g = clamp((1.0 - (1.0 - base.g)*(1.0 - (overlay.g * alpha))), 0.0, 1.0);\n" +
            "mediump float b = clamp((1.0 - (1.0 - base.b)*(1.0 - (overlay.b * alpha))), 0.0, 1.0);\n" +
            "\n" +
            "gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}\n";

    /**
     * Additive blend clamped to 1. Base 0.7, overlay 0.5 and alpha 0.8 give 1.1, which is stored
     * as 1.0, so bright areas saturate quickly.
     */
    private static final String LINEAR_DODGE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "uniform highp float alpha;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "\n" +
            "mediump float r = clamp(base.r + overlay.r * alpha, 0.0, 1.0);\n" +
            "mediump float g = clamp(base.g + overlay.g * alpha, 0.0, 1.0);\n" +
            "mediump float b = clamp(base.b + overlay.b * alpha, 0.0, 1.0);\n" +
            "\n" +
            "gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}";

    /**
     * Blend strength, uploaded once in onInitialized; at 0 the screen and linear-dodge shaders
     * return the base unchanged.
     */
    private float mAlpha;
    private int mAlphaLocation;

    public enum Type {
        NONE,
        LINEAR_DODGE,
        SCREEN,
        OVERLAY,
    }

    /**
     * NONE and unknown values fall through to the linear-dodge source, so NONE still blends here.
     * A null type throws NullPointerException at the switch.
     */
    public static String getFragmentShader(Type type) {
        switch (type) {
            case OVERLAY:
                return OVERLAY_FRAGMENT_SHADER;
            case SCREEN:
                return SCREEN_FRAGMENT_SHADER;
            case NONE:
            case LINEAR_DODGE:
            default:
                return LINEAR_DODGE_FRAGMENT_SHADER;
        }
    }

    /**
     * fs is the complete fragment source, normally one returned by getFragmentShader. If it
     * declares no alpha uniform, the lookup returns -1 and the later upload is ignored by GL.
     */
    public LeakFilter(String fs, float a) {
        super(fs);
        mAlpha = a;
    }

    @Override
    public void onInit() {
        super.onInit();
        mAlphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after onInit, so mAlphaLocation is already resolved when the constructor's alpha is
        // pushed to the shader.
        setFloat(mAlphaLocation, mAlpha);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }

}
