/*
 * Runs a GPUImage fragment shader that shows the image as if seen through a glass sphere centred
 * in the frame. Red, green and blue are refracted with separate indices, so the channels split
 * into colour fringes. The indices are set only by the constructor. onInit looks up the uniform
 * locations, and onInitialized uploads the centre and the indices.
 */
package com.lorsavia.gudakcamera.filters;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SphereFilter extends GPUImageFilter {
    /**
     * Each channel repeats the same steps with its own index eta. The sphere normal is (p -
     * center, sqrt(1 - d*d)) normalised, with d the distance from center. The vector (0, 0, eta -
     * 1) is refracted through that normal, scaled by 2.6, mirrored in x and y, and mapped from
     * -1..1 to 0..1. At the centre pixel the normal is (0, 0, 1), so that pixel samples (0.5, 0.5)
     * for any eta. With eta = 1 refract returns zero everywhere, so the whole channel takes the
     * centre pixel's value. Alpha is forced to 1.
     */
    private static final String SPHERE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float refractiveRed;\n" +
            "uniform highp float refractiveGreen;\n" +
            "uniform highp float refractiveBlue;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse1 = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
            "highp float distanceFromCenter1 = distance(center, textureCoordinateToUse1);\n" +
            "\n" +
            "highp float normalizedDepth1 = sqrt(1.0 - distanceFromCenter1 * distanceFromCenter1);\n" +
            "highp vec3 sphereNormal1 = normalize(vec3(textureCoordinateToUse1 - center, normalizedDepth1));\n" +
            "\n" +
            "highp vec3 refractedVector1 = 2.6 * refract(vec3(0.0, 0.0, refractiveRed - 1.0), sphereNormal1, refractiveRed);\n" +
            "refractedVector1.xy = -refractedVector1.xy;\n" +
            "\n" +
            "highp vec4 finalSphereColor1 = texture2D(inputImageTexture, (refractedVector1.xy + 1.0) * 0.5);\n" +
            "lowp vec4 red = vec4(finalSphereColor1.r * 1.0, finalSphereColor1.g * 0.0, finalSphereColor1.b * 0.0, finalSphereColor1.a);\n" +
            "\n" +
            "highp vec2 textureCoordinateToUse2 = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
            "highp float distanceFromCenter2 = distance(center, textureCoordinateToUse2);\n" +
            "\n" +
            "highp float normalizedDepth2 = sqrt(1.0 - distanceFromCenter2 * distanceFromCenter2);\n" +
            "highp vec3 sphereNormal2 = normalize(vec3(textureCoordinateToUse2 - center, normalizedDepth2));\n" +
            "\n" +
            "highp vec3 refractedVector2 = 2.6 * refract(vec3(0.0, 0.0, refractiveGreen - 1.0), sphereNormal2, refractiveGreen);\n" +
            "refractedVector2.xy = -refractedVector2.xy;\n" +
            "\n" +
            "highp vec4 finalSphereColor2 = texture2D(inputImageTexture, (refractedVector2.xy + 1.0) * 0.5);\n" +
            "lowp vec4 green = vec4(finalSphereColor2.r * 0.0, finalSphereColor2.g * 1.0, finalSphereColor2.b * 0.0, finalSphereColor2.a);\n" +
            "\n" +
            "highp vec2 textureCoordinateToUse3 = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
            "highp float distanceFromCenter3 = distance(center, textureCoordinateToUse3);\n" +
            "\n" +
            "highp float normalizedDepth3 = sqrt(1.0 - distanceFromCenter3 * distanceFromCenter3);\n" +
            "highp vec3 sphereNormal3 = normalize(vec3(textureCoordinateToUse3 - center, normalizedDepth3));\n" +
            "\n" +
            "highp vec3 refractedVector3 = 2.6 * refract(vec3(0.0, 0.0, refractiveBlue - 1.0), sphereNormal3, refractiveBlue);\n" +
            "refractedVector3.xy = -refractedVector3.xy;\n" +
            "\n" +
            "highp vec4 finalSphereColor3 = texture2D(inputImageTexture, (refractedVector3.xy + 1.0) * 0.5);\n" +
            "lowp vec4 blue = vec4(finalSphereColor3.r * 0.0, finalSphereColor3.g * 0.0, finalSphereColor3.b * 1.0, finalSphereColor3.a);\n" +
            "\n" +
            "gl_FragColor = vec4(red.r, green.g, blue.b, 1.0);\n" +
            "}\n";

    /**
     * With the centre at (0.5, 0.5), no pixel is more than about 0.707 from it, so 1 - d*d in the
     * shader stays positive.
     */
    private PointF mCenter;
    /**
     * Per-channel indices for the shader's refract calls; only the constructor assigns them.
     */
    private float mRefractiveRed;
    private float mRefractiveGreen;
    private float mRefractiveBlue;

    /**
     * Uniform handles, looked up in onInit once the program is linked and read by onInitialized.
     */
    private int mCenterLocation;
    private int mRefractiveRedLocation;
    private int mRefractiveGreenLocation;
    private int mRefractiveBlueLocation;

    /**
     * Fixes the centre at the middle of the frame. The indices take effect when the filter is
     * initialised.
     */
    public SphereFilter(float refractiveRed, float refractiveGreen, float refractiveBlue) {
        this(new PointF(0.5f, 0.5f), refractiveRed, refractiveGreen, refractiveBlue);
    }

    private SphereFilter(PointF center, float refractiveRed, float refractiveGreen, float refractiveBlue) {
        // Uses GPUImage's pass-through vertex shader, so only the fragment stage alters the image.
        super(NO_FILTER_VERTEX_SHADER,SPHERE_FRAGMENT_SHADER);
        mCenter = center;
        mRefractiveRed = refractiveRed;
        mRefractiveGreen = refractiveGreen;
        mRefractiveBlue = refractiveBlue;
    }

    @Override
    public void onInit() {
        // super.onInit links the program, which getProgram() needs.
        super.onInit();
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(),"center");
        mRefractiveRedLocation = GLES20.glGetUniformLocation(getProgram(),"refractiveRed");
        mRefractiveGreenLocation = GLES20.glGetUniformLocation(getProgram(),"refractiveGreen");
        mRefractiveBlueLocation = GLES20.glGetUniformLocation(getProgram(),"refractiveBlue");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // These calls queue uploads that run on the GL thread before the next draw.
        setPoint(mCenterLocation,mCenter);
        setFloat(mRefractiveRedLocation,mRefractiveRed);
        setFloat(mRefractiveGreenLocation,mRefractiveGreen);
        setFloat(mRefractiveBlueLocation,mRefractiveBlue);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }
}
