/*
 * GPU filter that adds grain to an image. The fragment shader adds per-channel pseudo-random noise
 * scaled by noiseAmount, then averages the noisy color with the original, so only half of each
 * offset survives. setNoiseAmount stores the strength and draws three random offsets that shift
 * where each channel samples the noise function, giving a new grain pattern per call. onInit looks
 * up the uniform locations once the program exists, and onInitialized uploads the stored values.
 * setNoiseAmount must therefore run before the filter is initialized for its values to reach the
 * shader.
 */
package com.lorsavia.gudakcamera.filters;

import android.opengl.GLES20;

import com.lorsavia.gudakcamera.helper.LogHelper;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Gudak2Filter  extends GPUImageFilter {
    private final static String TAG = "Gudak2Filter";

    // Adds per-channel pseudo-random noise and averages it with the original color
    private static final String GUDAK2_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "uniform highp float noiseRandomR;\n" +
            "uniform highp float noiseRandomG;\n" +
            "uniform highp float noiseRandomB;\n" +
            "\n" +
            "uniform highp float noiseAmount;\n" +
            "\n" +
            "highp float random(vec2 co)\n" +
            "{\n" +
            "highp float a = 12.9898;\n" +
            "highp float b = 78.233;\n" +
            "highp float c = 43758.5453;\n" +
            "highp float dt = dot(co.xy, vec2(a,b));\n" +
            "highp float sn = mod(dt, 3.14);\n" +
            "return fract(sin(sn) * c) - 0.5;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "lowp float r = texture2D(inputImageTexture, textureCoordinate).r;\n" +
            "lowp float g = texture2D(inputImageTexture, textureCoordinate).g;\n" +
            "lowp float b = texture2D(inputImageTexture, textureCoordinate).b;\n" +
            "\n" +
            "lowp float noiseR = clamp(r + noiseAmount * random(vec2(textureCoordinate.x + noiseRandomR, textureCoordinate.y + noiseRandomG)), 0.0, 1.0);\n" +
            "lowp float noiseG = clamp(g + noiseAmount * random(vec2(textureCoordinate.x + noiseRandomG, textureCoordinate.y + noiseRandomB)), 0.0, 1.0);\n" +
            "lowp float noiseB = clamp(b + noiseAmount * random(vec2(textureCoordinate.x + noiseRandomB, textureCoordinate.y + noiseRandomR)), 0.0, 1.0);\n" +
            "\n" +
            "r = (r + noiseR) * 0.5;\n" +
            "g = (g + noiseG) * 0.5;\n" +
            "b = (b + noiseB) * 0.5;\n" +
            "\n" +
            "gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}";

    /**
     * Uniform handles, valid only after onInit has run against the linked program.
     */
    private int mNoiseAmountLocation;
    private int mNoiseRandomRLocation;
    private int mNoiseRandomGLocation;
    private int mNoiseRandomBLocation;

    /**
     * CPU-side copies that onInitialized uploads; changing them later does not reach the GPU by
     * itself.
     */
    private float mNoiseAmount;
    private float mNoiseRandomR;
    private float mNoiseRandomG;
    private float mNoiseRandomB;

    public Gudak2Filter() {
        super(NO_FILTER_VERTEX_SHADER, GUDAK2_FRAGMENT_SHADER);
    }

    /**
     * Each offset is a value in [-0.5, 0.5) times the strength, so a noise of 0.1 gives offsets in
     * [-0.05, 0.05). A negative strength flips their sign but keeps them within the same range. In
     * the shader, r = 0.6 with noiseAmount 0.2 and a random value of 0.25 gives noiseR = 0.65, and
     * the output is (0.6 + 0.65) / 2 = 0.625.
     */
    public void setNoiseAmount(final float noise) {
        mNoiseAmount = noise;
        mNoiseRandomR = uniform() * mNoiseAmount;
        mNoiseRandomG = uniform() * mNoiseAmount;
        mNoiseRandomB = uniform() * mNoiseAmount;
        LogHelper.writeLogInfo(TAG, "noise:" + noise + ", random R:" + mNoiseRandomR + ", random G:" + mNoiseRandomG + ", random B:" + mNoiseRandomB);
    }

    /**
     * A fresh Random seeded from nanoTime is made on each call. nextInt(MAX_VALUE) / MAX_VALUE
     * lies in [0, 1), so subtracting 0.5 gives [-0.5, 0.5).
     */
    private float uniform() {
        return new Random(System.nanoTime()).nextInt(Integer.MAX_VALUE) / (float)Integer.MAX_VALUE - 0.5f;
    }

    @Override
    public void onInit() {
        super.onInit();
        // super.onInit has built the program by now. A name missing from the shader would yield
        // -1, and GL ignores uploads to that location.
        mNoiseAmountLocation = GLES20.glGetUniformLocation(getProgram(), "noiseAmount");
        mNoiseRandomRLocation = GLES20.glGetUniformLocation(getProgram(), "noiseRandomR");
        mNoiseRandomGLocation = GLES20.glGetUniformLocation(getProgram(), "noiseRandomG");
        mNoiseRandomBLocation = GLES20.glGetUniformLocation(getProgram(), "noiseRandomB");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after onInit, so the locations are resolved; it pushes whatever setNoiseAmount last
        // stored, or zeros if it was never called.
        setFloat(mNoiseAmountLocation, mNoiseAmount);
        setFloat(mNoiseRandomRLocation, mNoiseRandomR);
        setFloat(mNoiseRandomGLocation, mNoiseRandomG);
        setFloat(mNoiseRandomBLocation, mNoiseRandomB);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }
}
