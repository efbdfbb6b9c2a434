// Host stand-in for the camera device (the host has no camera): the host's camera list (addCameras,
// called by Start and by tests: a back and a front camera with 4:3 output sizes and an
// exposure-compensation range) and Robolectric shadows, registered for every run in
// robolectric.properties: a TextureView whose preview surface becomes available, a capture session
// whose every capture is reported started and completed to its callback (a result with no AE state)
// and sends one frame to each target surface, and ImageReader images whose one plane holds a plain
// JPEG (solid grey, the reader's size).
package com.lorsavia.gudakcamera.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public class HostCamera {
    private static final Size[] SIZES = {new Size(1440, 1080), new Size(1280, 960), new Size(800, 600),
            new Size(640, 480), new Size(320, 240)};
    // HAL_PIXEL_FORMAT_BLOB, the internal format of JPEG output
    private static final int JPEG = 0x21;

    public static void addCameras() {
        ShadowCameraManager cameras = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        cameras.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : SIZES) {
            sizes.addOutputSize(size);
            sizes.addOutputSize(JPEG, size);
        }
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        return characteristics;
    }

    @Implements(TextureView.class)
    public static class Preview extends ShadowTextureView {
        @RealObject
        private TextureView view;

        /**
         * TextureView itself only stores the listener here. Like TextureView, this shadow stores
         * it, but when the view has no surface texture it also creates one and posts
         * onSurfaceTextureAvailable with the view's current size. Android reports availability
         * only once the view is drawn in a hardware-accelerated window.
         */
        @Implementation
        protected void setSurfaceTextureListener(final TextureView.SurfaceTextureListener listener) {
            ReflectionHelpers.setField(view, "mListener", listener);
            if (view.getSurfaceTexture() == null) {
                final SurfaceTexture texture = new SurfaceTexture(0);
                ReflectionHelpers.setField(view, "mSurface", texture);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                    }
                });
            }
        }
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSession session;

        @Implementation
        protected int capture(final CaptureRequest request, final CameraCaptureSession.CaptureCallback callback, Handler handler) {
            (handler != null ? handler : new Handler(Looper.myLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // Every capture reports frame number 0. On a device, frame numbers increase
                    // from one capture to the next.
                    callback.onCaptureStarted(session, request, SystemClock.elapsedRealtimeNanos(), 0);
                    for (Surface target : request.getTargets()) {
                        target.unlockCanvasAndPost(target.lockCanvas(null));
                    }
                    callback.onCaptureCompleted(session, request, new TotalCaptureResult(new CameraMetadataNative(), 0));
                }
            });
            // Every call returns 1. On Android, each capture call returns its own capture sequence
            // id.
            return 1;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        /**
         * Whatever plane count, format or usage is asked for, this returns one plane with row and
         * pixel stride 0 that holds JPEG bytes. On Android, the planes follow the reader's image
         * format.
         */
        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeType, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeType, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg.toByteArray()))));
            return planes;
        }
    }
}
