/*
 * Runs a GPUImage fragment shader that warps the image radially, samples each colour channel twice
 * with separately tunable warp strengths, and averages the two samples. It then adds a per-channel
 * colour-balance offset and applies an exposure gain. The setters only store values in fields:
 * onInit looks up the shader's uniform locations, and onInitialized uploads the stored values.
 * Settings therefore have to be in place before the filter is initialised. With every field left
 * at zero, sampling is unwarped, the balance term is multiplied by zero and the exposure gain is
 * 2^0 = 1.
 */
package com.lorsavia.gudakcamera.filters;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GudakFilter extends GPUImageFilter {
        /**
         * The shader recentres coordinates so x2 and y2 lie in -0.5..0.5, with r2 as the radius.
         * r1 = asin(r2)/(pi/2) is below r2 for any non-zero radius: r2 = 0.5 gives r1 = 1/3, and
         * the corner radius 0.707 gives 0.5. Full-strength sampling therefore pulls toward the
         * middle and enlarges it. sphereAmount reduces to (x1 - x2) * amount + x2 + 0.5, so amount
         * 0 returns the original texture coordinate and amount 1 the fully warped one. Unequal
         * per-channel amounts shift the channels apart.
         */
        private static final String SPHERE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "uniform highp vec2 center;\n" +
                "uniform highp float refractiveRed1;\n" +
                "uniform highp float refractiveGreen1;\n" +
                "uniform highp float refractiveBlue1;\n" +
                "uniform highp float refractiveRed2;\n" +
                "uniform highp float refractiveGreen2;\n" +
                "uniform highp float refractiveBlue2;\n" +
                "uniform highp float colorBalanceR;\n" +
                "uniform highp float colorBalanceG;\n" +
                "uniform highp float colorBalanceB;\n" +
                "uniform highp float exposure;\n" +
                "\n" +
                "highp float sphereAmount(highp float x1, highp float x2, highp float amount) {\n" +
                "    return (((x1 - x2) * amount + x2) * 2.0 + 1.0) * 0.5;\n" +
                "}\n" +
                "\n" +
                "highp vec2 sphereCoordinate(highp float x1, highp float x2, highp float y1, highp float y2, highp float amount) {\n" +
                "    return vec2(sphereAmount(x1, x2, amount), sphereAmount(y1, y2, amount));\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "highp float M_PI = 3.14159265358;\n" +
                "highp float x2 = (textureCoordinate.x * 2.0 - 1.0) * 0.50;\n" +
                "highp float y2 = (textureCoordinate.y * 2.0 - 1.0) * 0.50;\n" +
                "highp float r2 = sqrt(x2 * x2 + y2 * y2);\n" +
                "highp float theta = atan(y2, x2);\n" +
                "highp float r1 = asin(r2) / (M_PI / 2.0);\n" +
                "highp float x1 = r1 * cos(theta);\n" +
                "highp float y1 = r1 * sin(theta);\n" +
                "\n" +
                "highp vec2 rCoordinate1 = sphereCoordinate(x1, x2, y1, y2, refractiveRed1);\n" +
                "highp vec2 gCoordinate1 = sphereCoordinate(x1, x2, y1, y2, refractiveGreen1);\n" +
                "highp vec2 bCoordinate1 = sphereCoordinate(x1, x2, y1, y2, refractiveBlue1);\n" +
                "\n" +
                "lowp float rColor1 = texture2D(inputImageTexture, rCoordinate1).r;\n" +
                "lowp float gColor1 = texture2D(inputImageTexture, gCoordinate1).g;\n" +
                "lowp float bColor1 = texture2D(inputImageTexture, bCoordinate1).b;\n" +
                "\n" +
                "highp vec2 rCoordinate2 = sphereCoordinate(x1, x2, y1, y2, refractiveRed2);\n" +
                "highp vec2 gCoordinate2 = sphereCoordinate(x1, x2, y1, y2, refractiveGreen2);\n" +
                "highp vec2 bCoordinate2 = sphereCoordinate(x1, x2, y1, y2, refractiveBlue2);\n" +
                "\n" +
                "lowp float rColor2 = texture2D(inputImageTexture, rCoordinate2).r;\n" +
                "lowp float gColor2 = texture2D(inputImageTexture, gCoordinate2).g;\n" +
                "lowp float bColor2 = texture2D(inputImageTexture, bCoordinate2).b;\n" +
                "\n" +
                "lowp float r = (rColor1 + rColor2) * 0.5;\n" +
                "lowp float g = (gColor1 + gColor2) * 0.5;\n" +
                "lowp float b = (bColor1 + bColor2) * 0.5;\n" +
                "\n" +
                "highp float newR = (r - 0.5) * 2.0 * 255.0;\n" +
                "highp float newG = (g - 0.5) * 2.0 * 255.0;\n" +
                "highp float newB = (b - 0.5) * 2.0 * 255.0;\n" +
                "newR = 2.0/3.0 * (1.0 - newR * newR);\n" +
                "newG = 2.0/3.0 * (1.0 - newG * newG);\n" +
                "newB = 2.0/3.0 * (1.0 - newB * newB);\n" +
                "\n" +
                "newR = clamp(r + newR/255.0 * colorBalanceR, 0.0, 1.0);\n" +
                "newG = clamp(g + newG/255.0 * colorBalanceG, 0.0, 1.0);\n" +
                "newB = clamp(b + newB/255.0 * colorBalanceB, 0.0, 1.0);\n" +
                "\n" +
                "lowp float expPow = pow(2.0, exposure);\n" +
                "r = clamp(newR * expPow, 0.0, 1.0);\n" +
                "g = clamp(newG * expPow, 0.0, 1.0);\n" +
                "b = clamp(newB * expPow, 0.0, 1.0);\n" +
                "\n" +
                "gl_FragColor = vec4(r, g, b, 1.0);\n" +
                "}\n";

        /**
         * Uploaded to the shader's center uniform; the public constructor always sets it to (0.5,
         * 0.5).
         */
        private PointF mCenter;
        /**
         * Warp strengths for the first sample of each channel. 0 samples the unwarped pixel, 1 the
         * full arcsine position, and values in between interpolate linearly.
         */
        private float mRefractiveRed1;
        private float mRefractiveGreen1;
        private float mRefractiveBlue1;
        /**
         * Warp strengths for the second sample. The shader averages each channel's two samples, so
         * red amounts of 0 and 1 give half the unwarped red plus half the warped red.
         */
        private float mRefractiveRed2;
        private float mRefractiveGreen2;
        private float mRefractiveBlue2;
        /**
         * Per-channel weight for the balance step. With c the averaged channel and d = (c - 0.5) *
         * 510, the channel becomes clamp(c + 2/3 * (1 - d*d) / 255 * weight, 0, 1). The added term
         * peaks at about 0.0026 * weight at c = 0.5 and turns negative once |d| > 1. At c = 0.6, d
         * = 51 and the term is about -6.8 * weight.
         */
        private float colorBalanceR;
        private float colorBalanceG;
        private float colorBalanceB;
        /**
         * Exposure in stops: each balanced channel is multiplied by 2^exposure and clamped to
         * 0..1. So 1 turns 0.3 into 0.6, and -1 halves the channel.
         */
        private float exposure;

        /**
         * Uniform handles in the linked program. They are filled in onInit and read only by
         * onInitialized, so they hold 0 until onInit has run.
         */
        private int mCenterLocation;
        private int mRefractiveRedLocation1;
        private int mRefractiveGreenLocation1;
        private int mRefractiveBlueLocation1;
        private int mRefractiveRedLocation2;
        private int mRefractiveGreenLocation2;
        private int mRefractiveBlueLocation2;
        private int colorBalanceRLocation;
        private int colorBalanceGLocation;
        private int colorBalanceBLocation;
        private int exposureLocation;

        /**
         * Only warp, balance and exposure can be chosen later, through the setters.
         */
        public GudakFilter() {
            this(new PointF(0.5f, 0.5f));
        }

        /**
         * Only stores the values; they reach the GPU when onInitialized runs, so call this before
         * the filter is initialised.
         */
        public void setSphereCoordinate1(float refractiveRed, float refractiveGreen, float refractiveBlue){
            mRefractiveRed1 = refractiveRed;
            mRefractiveGreen1 = refractiveGreen;
            mRefractiveBlue1 = refractiveBlue;
        }

        public void setSphereCoordinate2(float refractiveRed, float refractiveGreen, float refractiveBlue){
            mRefractiveRed2 = refractiveRed;
            mRefractiveGreen2 = refractiveGreen;
            mRefractiveBlue2 = refractiveBlue;
        }

        public void setColorBalance(float r, float g, float b) {
            colorBalanceR = r;
            colorBalanceG = g;
            colorBalanceB = b;
        }

        public void setExposure(float e) {
            exposure = e;
        }

        /**
         * Pairs GPUImage's pass-through vertex shader with the custom fragment shader, so only the
         * fragment stage changes the image.
         */
        private GudakFilter(PointF center) {
            super(NO_FILTER_VERTEX_SHADER,SPHERE_FRAGMENT_SHADER);
            mCenter = center;
        }

        @Override
        public void onInit() {
            // super.onInit builds and links the program, so getProgram() can only be queried after
            // this call.
            super.onInit();
            mCenterLocation = GLES20.glGetUniformLocation(getProgram(),"center");
            mRefractiveRedLocation1 = GLES20.glGetUniformLocation(getProgram(),"refractiveRed1");
            mRefractiveGreenLocation1 = GLES20.glGetUniformLocation(getProgram(),"refractiveGreen1");
            mRefractiveBlueLocation1 = GLES20.glGetUniformLocation(getProgram(),"refractiveBlue1");
            mRefractiveRedLocation2 = GLES20.glGetUniformLocation(getProgram(),"refractiveRed2");
            mRefractiveGreenLocation2 = GLES20.glGetUniformLocation(getProgram(),"refractiveGreen2");
            mRefractiveBlueLocation2 = GLES20.glGetUniformLocation(getProgram(),"refractiveBlue2");
            colorBalanceRLocation = GLES20.glGetUniformLocation(getProgram(),"colorBalanceR");
            colorBalanceGLocation = GLES20.glGetUniformLocation(getProgram(),"colorBalanceG");
            colorBalanceBLocation = GLES20.glGetUniformLocation(getProgram(),"colorBalanceB");
            exposureLocation = GLES20.glGetUniformLocation(getProgram(),"exposure");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // setPoint and setFloat queue their uploads to run on the GL thread before the next
            // draw. The shader therefore sees whatever the fields hold at this point.
            setPoint(mCenterLocation,mCenter);
            setFloat(mRefractiveRedLocation1,mRefractiveRed1);
            setFloat(mRefractiveGreenLocation1,mRefractiveGreen1);
            setFloat(mRefractiveBlueLocation1,mRefractiveBlue1);
            setFloat(mRefractiveRedLocation2,mRefractiveRed2);
            setFloat(mRefractiveGreenLocation2,mRefractiveGreen2);
            setFloat(mRefractiveBlueLocation2,mRefractiveBlue2);
            setFloat(colorBalanceRLocation, colorBalanceR);
            setFloat(colorBalanceGLocation, colorBalanceG);
            setFloat(colorBalanceBLocation, colorBalanceB);
            setFloat(exposureLocation, exposure);
        }

        @Override
        public void onOutputSizeChanged(final int width, final int height) {
            super.onOutputSizeChanged(width, height);
        }
    }
