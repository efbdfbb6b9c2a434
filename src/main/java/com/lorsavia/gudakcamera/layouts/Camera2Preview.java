/*
 * Wraps the Camera2 API to show a live preview on a texture view and take one JPEG still at a
 * time. openCamera picks a camera by lens facing and chooses 4:3 preview and capture sizes under a
 * heap budget, then opens the device. onOpened runs startPreview, which builds the JPEG reader and
 * session, and onConfigured then starts the repeating preview. takePicture runs lockFocus, and
 * from there mState drives the AF/AE steps in mCaptureCallback until captureStillPicture fires;
 * the reader listener hands the image to the callback and unlockFocus returns to preview.
 * mPreviewBuilder is shared by the preview, the AF and precapture triggers, and the ISO and flash
 * setters. setLargeHeapSize must come before openCamera, and onPause closes the device, the
 * reader, the shutter sound and the background thread.
 */
package com.lorsavia.gudakcamera.layouts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorsavia.gudakcamera.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Camera2演算法較為複雜
 */

public class Camera2Preview extends Thread{
    private static final String TAG = "Camera2Preview";

    // camera state
    private static final int STATE_PREVIEW = 0;
    /**
     * Set by lockFocus; process waits here until autofocus reports a locked or inactive state.
     */
    private static final int STATE_WAITING_LOCK = 1;
    /**
     * Set by runPrecaptureSequence; process waits here for AE to enter the precapture state.
     */
    private static final int STATE_WAITING_PRECAPTURE = 2;
    /**
     * process waits here for AE to leave the precapture state before it takes the picture.
     */
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    /**
     * Set just before captureStillPicture so later results start no second capture; unlockFocus
     * resets it to STATE_PREVIEW.
     */
    private static final int STATE_PICTURE_TAKEN = 4;

    private Context mContext;
    private AutoFitTextureView mTextureView;
    /**
     * Set in onOpened and cleared in onPause; startPreview and captureStillPicture create requests
     * from it.
     */
    private CameraDevice mCameraDevice;
    /**
     * Set in onConfigured; every repeating request and single capture in this class goes through
     * it.
     */
    private CameraCaptureSession mPreviewSession;
    /**
     * Holds at most one JPEG at the capture size; only the still request targets its surface.
     */
    private ImageReader mImageReader;
    /**
     * Shared by the repeating preview, lockFocus, unlockFocus and runPrecaptureSequence, so
     * one-shot triggers are set back to idle right after each single capture.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    private HandlerThread mBackgroundThread;
    /**
     * Created by startBackgroundThread; the reader listener, the session callbacks and
     * mCaptureCallback all run on its thread.
     */
    private Handler mBackgroundHandler;

    // camera characteristics
    private Size mPreviewSize;
    /**
     * Chosen in openCamera from the same SurfaceTexture size list as the preview; it sets the
     * ImageReader size and the transform in setOrientation.
     */
    private Size mCaptureSize;
    /**
     * Written by lockFocus and unlockFocus on the caller's thread and by process on the background
     * thread.
     */
    private int mState = STATE_PREVIEW;

    /**
     * Only onPause acquires it, around closing the device.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1); // camera open state

    /**
     * Set by takePicture and cleared by releasePicture; while it is null, captured images and
     * errors are not reported.
     */
    private Camera2PreviewCallback callback;
    /**
     * Created lazily on the first shutter with the ringer in normal mode, and released in onPause.
     */
    private MediaActionSound sound;

    /**
     * Stays zero until setLargeHeapSize; with zero, no positive size estimate is below it, so
     * openCamera finds no size and returns false.
     */
    private int largeHeapSize;
    /**
     * Overwritten by openCamera; nativeISOSetting reads it again to look up the compensation
     * range.
     */
    private int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * 0 means auto exposure with zero compensation; 1, 2 and 3 pick the minimum, middle and
     * maximum of the AE compensation range; any other nonzero value gets the middle.
     */
    private int iSOSetting = 0;
    /**
     * true keeps the flash as a torch in preview and stills; false turns it off.
     */
    private boolean isFlash = false;

    /**
     * Both methods have empty defaults, so a subclass overrides only the ones it needs;
     * onCaptureCompleted gets the reader itself, and unlockFocus runs right after it returns.
     */
    public static abstract class Camera2PreviewCallback {
        public void onCaptureError() {}
        public void onCaptureCompleted(ImageReader imageReader) {}
    }

    /**
     * Only stores the view and context; nothing is opened until openCamera.
     */
    public Camera2Preview(Context context, AutoFitTextureView textureView) {
        mContext = context;
        mTextureView = textureView;

    }

    /**
     * Only logs; preview start does not depend on it, because startPreview reads the texture
     * itself once the device opens.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogHelper.writeLog(TAG, "onSurfaceTextureAvailable, width=" + width + ",height=" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            LogHelper.writeLogError(TAG, "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * onOpened stores the device and starts the preview at once; onError closes the device it is
     * given, and onDisconnected only logs.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            LogHelper.writeLog(TAG, "onOpened");
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            LogHelper.writeLog(TAG, "onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            LogHelper.writeLog(TAG, "onError");
            camera.close();
        }
    };

    // 確認當下的 State
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        // Runs the take-picture state machine on each result while mState is a waiting state; in
        // preview or after the picture is taken, it does nothing.
        private void process(CaptureResult result) {
            if ((mState != STATE_PREVIEW) && (mState != STATE_PICTURE_TAKEN)) {
                LogHelper.writeLog(TAG, "process.State: " + mState);
                LogHelper.writeLog(TAG, "process.CONTROL_AF_STATE: " + result.get(CaptureResult.CONTROL_AF_STATE));
                LogHelper.writeLog(TAG, "process.CONTROL_AE_STATE: " + result.get(CaptureResult.CONTROL_AE_MODE));
            }
            switch (mState) {
                case STATE_PREVIEW: {
                    // We have nothing to do when the camera preview is working normally.
                    break;
                }
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Waits while autofocus has not locked. A null or inactive AF state means the
                    // device does not report AF or its lens has a fixed focus, so there is no lock to
                    // wait for.
                    if (afState != null && afState != CaptureResult.CONTROL_AF_STATE_INACTIVE &&
                            afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED &&
                            afState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        break;
                    }
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // A converged or unreported AE means exposure is settled, so the still is
                    // taken at once; otherwise precapture metering runs first.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        // The state changes before the capture is sent, so results still arriving
                        // for earlier requests cannot start a second still.
                        mState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else {
                        runPrecaptureSequence();
                    }
                    break;
                }
                case STATE_WAITING_PRECAPTURE: {
                    // Moves on once AE reports that the precapture sequence has started; a null AE
                    // state means the device does not report AE.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        mState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                case STATE_WAITING_NON_PRECAPTURE: {
                    // The picture is taken once the precapture sequence has finished.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // For example, while AE stays in PRECAPTURE nothing happens; the first result
                    // with any other AE state, or none, takes the picture.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        mState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                        @NonNull CaptureRequest request,
                                        @NonNull CaptureResult partialResult) {
            // Partial results also drive the state machine, so a state change can be seen before
            // the full result arrives.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            process(result);
        }


    };

    /**
     * Returns the id of the first camera whose LENS_FACING equals lensFacing, or null if none
     * matches or the lookup throws; a camera with no facing value fails the unboxing, which is
     * caught and also gives null.
     */
    private String getFacingCameraId(CameraManager cameraManager) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == lensFacing) {
                    return id;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Returns true once the open request is sent; the device itself opens later through
     * mStateCallback. Returns false if no matching size is found, camera permission is missing, or
     * any step throws.
     */
    public boolean openCamera(int facing) {
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        LogHelper.writeLog(TAG, "openCamera Start");

        try {
            // Set before the lookup because getFacingCameraId compares against this field.
            lensFacing = facing;
            String id = getFacingCameraId(cameraManager);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            // The sizes for SurfaceTexture output are used for both the preview and the JPEG
            // capture size.
            Size[] targetSize = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
            // Sizes chosen for an earlier camera do not count for this one.
            mPreviewSize = null;
            mCaptureSize = null;

            // 條件
            // 1.圖片大小要小於虛擬機的 largeHeapSize
            // 2.高寬比為 4:3
            for (Size size : targetSize) {
                // The comparison with 0.75 is exact, e.g. 640x480 gives 480/640 = 0.75 and passes,
                // while 1920x1080 gives 0.5625 and does not; this loop only logs.
                double widthHeight = (double) size.getHeight() / (double) size.getWidth();
                if (widthHeight == 0.75) {
                    LogHelper.writeLogWarn(TAG, "Supported width: " + size.getWidth() + ", height: " + size.getHeight() + ", ratio: " +
                            (double) size.getHeight() / (double) size.getWidth() + ", heapSize: " + largeHeapSize);
                }
            }

            // camera2 preview
            for (int i = targetSize.length - 1 ; i > 0 ; i--) {
                // Estimate is pixels times 3 times 8, i.e. 24 per pixel; 1280x960 gives 1,228,800
                // * 24 = 29,491,200, so it is chosen only if largeHeapSize is larger.
                int imageSize = (targetSize[i].getHeight() * targetSize[i].getWidth() * 3 * 8);
                if (targetSize[i].getHeight() == 240 && targetSize[i].getWidth() == 320) {
                    continue;
                }
                else if (((double) targetSize[i].getHeight() / (double) targetSize[i].getWidth() == 0.75) &&
                        imageSize < largeHeapSize) {
                    LogHelper.writeLogInfo(TAG, "Select Preview Size -> width: " + targetSize[i].getWidth() + ", height: " + targetSize[i].getHeight() +
                            ", ratio: " + (double) targetSize[i].getHeight() / (double) targetSize[i].getWidth() +
                            ", file size: " + imageSize + ", heapSize: " + largeHeapSize);
                    mPreviewSize = targetSize[i];
                    break;
                }
            }

            // camera2 capture
            for (Size size : targetSize) {
                int imageSize = (size.getHeight() * size.getWidth() * 3 * 8);
                if ((size.getHeight() == 240 && size.getWidth() == 320) ||
                                (size.getHeight() == 480 && size.getWidth() == 640)) {
                    break;
                }
                else if (((double) size.getHeight() / (double) size.getWidth() == 0.75) &&
                        imageSize < largeHeapSize) {
                    LogHelper.writeLogInfo(TAG, "Select Capture Size -> width: " + size.getWidth() + ", height: " + size.getHeight() +
                            ", ratio: " + (double) size.getHeight() / (double) size.getWidth() +
                            ", file size: " + imageSize + ", heapSize: " + largeHeapSize);
                    mCaptureSize = size;
                    break;
                }
            }

            // Both sizes are needed later by startPreview and setOrientation.
            if (mPreviewSize == null || mCaptureSize == null) {
                return false;
            }

            // checkRuntimePermission
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // With a null handler, mStateCallback is delivered on this thread's looper, so
                // onOpened runs only after this method has started the background thread.
                cameraManager.openCamera(id, mStateCallback,null);
            }
            else {
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
            return false;
        }

        LogHelper.writeLog(TAG, "openCamera End");
        // Started after the open request; startPreview hands mBackgroundHandler to the reader and
        // session, and any thread left from an earlier open is stopped first.
        startBackgroundThread();
        return true;
    }

    /**
     * Wraps the texture in a Surface sized to mPreviewSize and creates a one-image JPEG reader at
     * mCaptureSize. It opens a session on both surfaces, but the preview request targets only the
     * texture, so the reader only gets stills from captureStillPicture.
     */
    private void startPreview() {
        if (mCameraDevice == null || !mTextureView.isAvailable() || mPreviewSize == null || mCaptureSize == null) {
            Log.e(TAG, "startPreview fail, return");
        }
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        if (texture == null) {
            Log.e(TAG, "texture is null, return");
            return;
        }
        // Makes the camera produce preview frames at the chosen size, not the view size.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface previewSurface = new Surface(texture);

        try {
            ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    LogHelper.writeLog(TAG, "onImageAvailable");
                    if (callback != null)
                        callback.onCaptureCompleted(imageReader);

                    // The successful path ends here: after the callback has the reader, AF is
                    // cancelled and the repeating preview resumes.
                    unlockFocus();
                }
            };

            // maxImages is 1, so the reader holds a single JPEG at a time.
            mImageReader = ImageReader.newInstance(mCaptureSize.getWidth(), mCaptureSize.getHeight(), ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(imageAvailableListener, mBackgroundHandler);

            List<Surface> surfaces = new ArrayList<>(2);
            surfaces.add(previewSurface);
            surfaces.add(mImageReader.getSurface());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(previewSurface);

            // Both sessions on the list must be declared at session creation, since later requests
            // can only target surfaces the session was configured with.
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mPreviewSession = session;
                    // The repeating preview can start only once the session exists, so it is
                    // started from here, not from startPreview.
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Toast.makeText(mContext, "onConfigureFailed", Toast.LENGTH_LONG).show();
                }
            }, mBackgroundHandler);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Sets continuous-picture AF plus the current exposure and flash settings, then repeats the
     * request with mCaptureCallback, so process sees every preview result.
     */
    private void updatePreview() {
        if (mCameraDevice == null) {
            Log.e(TAG, "updatePreview error, return");
        }

        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // iso setting.
        nativeISOSetting(mPreviewBuilder, false);
        // flash setting
        nativeCameraFlash(mPreviewBuilder);

        try {
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Always sets CONTROL_MODE to AUTO. Nonzero settings look up the compensation range of the
     * current facing camera; e.g. a range of -12..12 gives -12, 0 or 12 for settings 1, 2 or 3.
     */
    private void nativeISOSetting(CaptureRequest.Builder builder, boolean setRepeatingRequest) {
        if (builder == null) {
            return;
        }
        // CONTROL_MODE kept AUTO.
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        if (iSOSetting == 0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        }
        else {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String id = getFacingCameraId(cameraManager);
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(id);
            } catch (CameraAccessException ex) {
                ex.printStackTrace();
            }
            Range<Integer> aeCompensationrange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

            int maxValue = aeCompensationrange.getUpper();
            int minValue = aeCompensationrange.getLower();
            // Integer division truncates toward zero, e.g. a range of -3..2 gives -1 / 2 = 0.
            int mediumValue = (maxValue + minValue) / 2;

            // Settings outside 1 to 3 keep this middle value.
            int aeCompensation = mediumValue;
            switch (iSOSetting) {
                case 1:
                    aeCompensation = minValue;
                    break;
                case 2:
                    aeCompensation = mediumValue;
                    break;
                case 3:
                    aeCompensation = maxValue;
                    break;
            }

            // This branch sets only compensation, so the builder keeps whatever AE mode it had
            // before.
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeCompensation);
        }
    }

    /**
     * Writes only FLASH_MODE into the given builder; callers must rebuild and resend the request
     * for it to take effect.
     */
    private void nativeCameraFlash(CaptureRequest.Builder builder) {
        if (isFlash) {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        }
        else {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    private void setSurfaceTextureListener() {
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    /**
     * Any earlier thread is stopped first, so only one background thread is in use at a time.
     */
    private void startBackgroundThread() {
        if (mBackgroundThread != null) {
            stopBackgroundThread();
        }
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already queued run, and join waits for the thread to end. The
     * fields are set to null only when join throws; if no thread was ever started, both calls
     * throw and are caught.
     */
    private void stopBackgroundThread() {
        try {
            mBackgroundThread.quitSafely();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            mBackgroundThread.join();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    public void lockAutoFocus() {
    }

    /**
     * Orientation 0 rotates by 270 degrees, anything else by 90. The view rectangle is mapped onto
     * the capture size with width and height swapped, centred on the view, scaled to fill and then
     * rotated. Before openCamera has chosen sizes, the null mCaptureSize throws and the error is
     * only logged.
     */
    public void setOrientation(int orientation) {
        LogHelper.writeLog(TAG, "setOrientation: " + orientation);
        int rotate = 90;
        if (orientation == 0) {
            rotate = 270;
        }

        try {
            Matrix matrix = new Matrix();
            RectF srcRect = new RectF(0,0, mTextureView.getWidth(), mTextureView.getHeight());
            RectF bufferRect = new RectF(0, 0, mCaptureSize.getHeight(), mCaptureSize.getWidth());
            float centerX = srcRect.centerX();
            float centerY = srcRect.centerY();

            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());

            matrix.setRectToRect(srcRect, bufferRect, Matrix.ScaleToFit.FILL);

            // The larger ratio is used so the buffer covers the view; e.g. a 1080x1440 view and
            // 4032x3024 capture give max(1440/3024, 1080/4032) = max(0.476, 0.268) = 0.476.
            float scale = Math.max((float) mTextureView.getHeight() / mCaptureSize.getHeight(),
                    (float) mTextureView.getWidth() / mCaptureSize.getWidth());

            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(rotate, centerX, centerY);
            mTextureView.setTransform(matrix);

            LogHelper.writeLog(TAG, "centerX: " + centerX + ", centerY: " + centerY);
            LogHelper.writeLog(TAG, "scale: " + scale);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Stores the setting and resends the repeating preview with it; this needs a configured
     * session, and any failure is only logged.
     */
    public void setISOSetting(int setting) {
        iSOSetting = setting;
        nativeISOSetting(mPreviewBuilder, true);

        try {
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Same pattern as setISOSetting: it updates the shared builder and restarts the repeating
     * request, logging any failure.
     */
    public void setCameraFlash(boolean isFlash) {
        this.isFlash = isFlash;

        try {
            nativeCameraFlash(mPreviewBuilder);
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }

    }

    /**
     * Must be called before openCamera, which compares this value with the 24-per-pixel size
     * estimate.
     */
    public void setLargeHeapSize(int heapSize) {
        largeHeapSize = heapSize;
    }

    /**
     * Only attaches the texture listener; the camera is opened separately through openCamera.
     */
    public void onResume() {
        LogHelper.writeLog(TAG, "onResume");
        setSurfaceTextureListener();
    }

    /**
     * Closes the device under the lock, which also ends its capture session, then closes the
     * reader, frees the shutter sound and stops the background thread.
     */
    public void onPause() {
        Log.d(TAG, "onPause");
        try {
            mCameraOpenCloseLock.acquire();
            if (mCameraDevice != null){
                mCameraDevice.close();
                mCameraDevice = null;
                Log.d(TAG, "CameraDevice Close");
            }
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }
        finally{
            mCameraOpenCloseLock.release();
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        if (sound != null) {
            sound.release();
            sound = null;
        }

        stopBackgroundThread();
    }

    /**
     * The callback is stored before focusing starts, so the result reaches it later through
     * onCaptureCompleted or onCaptureError.
     */
    public void takePicture(Camera2PreviewCallback previewCallback) {
        callback = previewCallback;
        lockFocus();
    }

    /**
     * Drops the callback and returns the session to plain preview.
     */
    public void releasePicture() {
        callback = null;
        unlockFocus();
    }

    /**
     * Starts the AF lock and hands control to process; if sending fails, the state goes back to
     * preview and the callback gets onCaptureError.
     */
    private void lockFocus() {
        LogHelper.writeLogInfo(TAG, "lockFocus");

        try {
            // The AF start trigger is set in mPreviewBuilder for this one capture and goes back to
            // idle after it, so the precapture request built from it does not start AF again.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            // tell #mCaptureCallback to wait for the lock.
            mState = STATE_WAITING_LOCK;
            mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            mState = STATE_PREVIEW;
            if (callback != null) {
                callback.onCaptureError();
            }
        }
    }

    /**
     * Cancels the AF lock and restarts the repeating preview; only CameraAccessException is caught
     * here.
     */
    private void unlockFocus() {
        LogHelper.writeLogWarn(TAG, "unlockFocus");
        try {
            // Reset the auto-focus trigger
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            // Sends the cancel once as a single capture before the repeating request resumes, so
            // AF is released before preview continues; the trigger then goes back to idle so the
            // repeating request does not cancel AF on every frame.
            mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

            // Reset before the repeating request resumes, so process ignores the new frames.
            mState = STATE_PREVIEW;
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
            LogHelper.writeLogError(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Builds a separate STILL_CAPTURE request that targets only the reader, with the same AF,
     * exposure and flash settings as the preview. The image itself arrives through the reader
     * listener, not through this callback.
     */
    private void captureStillPicture() {
        LogHelper.writeLog(TAG, "captureStillPicture");
        CaptureRequest.Builder builder = null;
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

                // The shutter click plays only in normal ringer mode; silent and vibrate modes
                // take the picture without a sound.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if (sound == null) {
                        sound = new MediaActionSound();
                    }
                    sound.play(MediaActionSound.SHUTTER_CLICK);
                }

                LogHelper.writeLog(TAG, "onCaptureStarted");
            }

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                LogHelper.writeLog(TAG, "onCaptureCompleted");
            }

            // A failed still reports an error and returns to preview; on success, unlockFocus is
            // called from the reader listener instead.
            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
                LogHelper.writeLog(TAG, "onCaptureFailed");

                if (callback != null) {
                    callback.onCaptureError();
                }

                unlockFocus();
            }
        };

        try {
            builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());

            // Use the same AE, AF and flash modes as the preview.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // iso setting
            nativeISOSetting(builder, false);
            // flash setting
            nativeCameraFlash(builder);

            // The null handler sends these callbacks to the calling thread's looper; this method
            // is called from process, which runs on the background thread.
            mPreviewSession.capture(builder.build(), captureCallback, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
            if (callback != null) {
                callback.onCaptureError();
            }
        }
    }

    /**
     * Starts AE precapture metering with one capture and hands control to process, which waits for
     * AE to enter and then leave the precapture state.
     */
    private void runPrecaptureSequence() {
        LogHelper.writeLog(TAG, "runPrecaptureSequence");
        try {
            // The precapture trigger is set on the shared preview builder for this one capture and
            // goes back to idle after it, so later requests built from it do not start metering again.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // The state is set before the request is sent, so the results for this capture are
            // already checked for precapture.
            mState = STATE_WAITING_PRECAPTURE;
            mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback,
                    mBackgroundHandler);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        }
        catch (CameraAccessException ex) {
            ex.printStackTrace();
            LogHelper.writeLogError(TAG, ex.getLocalizedMessage());
        }
    }
}
