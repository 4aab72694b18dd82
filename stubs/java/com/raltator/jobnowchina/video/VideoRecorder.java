// Stand-in for the video-recorder SDK's recorder base (camera preview, parts, compose): a device that "records" small files where the MediaObject says, no camera.
package com.raltator.jobnowchina.video;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorder bound to one {@link MediaObject}. Recording a part writes a small file at the part's
 * path when the part stops; {@link #compose()} joins the parts into the MediaObject's output path.
 * Listener calls arrive on the main thread: while a part records, {@link RecordListener#onRecordStatus}
 * reports the session's recorded milliseconds and their percentage of {@link #MAX_DURATION} every
 * {@link #STATUS_INTERVAL_MS}; compose reports start, progress (per part, 0..100) and the end.
 */
public abstract class VideoRecorder {

    /** The stand-in device has a back (0) and a front (1) camera. */
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    private static final int CAMERA_COUNT = 2;

    /** The length percentages are reported against, in milliseconds. */
    public static final int MAX_DURATION = 20000;
    static final long STATUS_INTERVAL_MS = 100;

    /** onRecordError codes. */
    public static final int ERROR_NO_MEDIA_OBJECT = 1;
    public static final int ERROR_NO_PREVIEW = 2;
    public static final int ERROR_WRITE = 3;

    public interface RecordListener {
        /** timeMillis recorded in the session so far, percent of MAX_DURATION */
        void onRecordStatus(int timeMillis, int percent);

        void onRecordError(int code, String msg);
    }

    public interface ComposeListener {
        void onComposeStart();

        void onComposeProgress(int progress);

        void onComposeFinished();

        void onComposeFailed();
    }

    public interface PreviewListener {
        void onPreviewReady();
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected RecordListener recordListener;
    protected ComposeListener composeListener;
    protected MediaObject mediaObject;
    protected SurfaceHolder surfaceHolder;
    protected int cameraId = CAMERA_BACK;
    protected boolean previewing;
    protected MediaObject.MediaPart currentPart;

    private final Runnable statusTick = new Runnable() {
        @Override
        public void run() {
            MediaObject.MediaPart part = currentPart;
            if (part == null || !part.recording || mediaObject == null) {
                return;
            }
            if (recordListener != null) {
                int duration = mediaObject.getDuration();
                recordListener.onRecordStatus(duration, Math.min(100, duration * 100 / MAX_DURATION));
            }
            handler.postDelayed(this, STATUS_INTERVAL_MS);
        }
    };

    /** True when the device has more than one camera. */
    public static boolean supportsCameraSwitch() {
        return CAMERA_COUNT > 1;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void setComposeListener(ComposeListener listener) {
        this.composeListener = listener;
    }

    /** Starts a session named key whose files go into the folder path. */
    public MediaObject createMediaObject(String key, String path) {
        mediaObject = new MediaObject(key, path);
        return mediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void startPreview() {
        previewing = true;
    }

    /** Stops the preview; a part still recording is stopped first. */
    public void stopPreview() {
        stopRecording();
        previewing = false;
    }

    /**
     * Starts a new part with the current camera. Returns null (after onRecordError) without a
     * session or preview; while a part records, returns that part.
     */
    public MediaObject.MediaPart startRecording() {
        if (mediaObject == null) {
            error(ERROR_NO_MEDIA_OBJECT, "no media object");
            return null;
        }
        if (!previewing) {
            error(ERROR_NO_PREVIEW, "preview not started");
            return null;
        }
        if (currentPart != null && currentPart.recording) {
            return currentPart;
        }
        currentPart = mediaObject.buildMediaPart(cameraId);
        handler.removeCallbacks(statusTick);
        handler.postDelayed(statusTick, STATUS_INTERVAL_MS);
        return currentPart;
    }

    /** Ends the part being recorded and writes its file; nothing happens when none records. */
    public void stopRecording() {
        MediaObject.MediaPart part = currentPart;
        handler.removeCallbacks(statusTick);
        if (part == null || !part.recording) {
            return;
        }
        part.stop();
        try {
            writePart(part);
        } catch (IOException e) {
            error(ERROR_WRITE, e.getMessage());
        }
    }

    /** Sets the camera to use for the next part; the preview keeps running. */
    public void switchCamera() {
        cameraId = cameraId == CAMERA_BACK ? CAMERA_FRONT : CAMERA_BACK;
    }

    /**
     * Asks for focus on the areas; the callback is told (with success, no Camera) on the main
     * thread. Returns false when there is no preview.
     */
    public boolean focus(final Camera.AutoFocusCallback callback, List<Camera.Area> areas) {
        if (!previewing) {
            return false;
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoFocus(true, null);
                }
            });
        }
        return true;
    }

    /**
     * Joins the parts, in order, into the MediaObject's output path (after stopping a part still
     * recording). Fails without parts.
     */
    public void compose() {
        stopRecording();
        final MediaObject object = mediaObject;
        final List<MediaObject.MediaPart> parts = object == null
                ? new ArrayList<MediaObject.MediaPart>()
                : new ArrayList<MediaObject.MediaPart>(object.getMedaParts());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (composeListener != null) {
                    composeListener.onComposeStart();
                }
                boolean ok = !parts.isEmpty();
                if (ok) {
                    try {
                        writeComposed(object, parts);
                    } catch (IOException e) {
                        ok = false;
                    }
                }
                if (composeListener != null) {
                    if (ok) {
                        composeListener.onComposeFinished();
                    } else {
                        composeListener.onComposeFailed();
                    }
                }
            }
        });
    }

    /** Writes a stopped part's file. */
    protected abstract void writePart(MediaObject.MediaPart part) throws IOException;

    private void writeComposed(MediaObject object, List<MediaObject.MediaPart> parts) throws IOException {
        File out = new File(object.getOutputTempVideoPath());
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream os = new FileOutputStream(out);
        try {
            int total = 0;
            for (MediaObject.MediaPart part : parts) {
                total += part.getDuration();
            }
            // The output is this header followed by the raw part files, each with its own header,
            // so it holds no video, unlike a real recorder's composed file.
            os.write(header("composed key=" + object.getKey() + " parts=" + parts.size() + " duration=" + total));
            for (int i = 0; i < parts.size(); i++) {
                File partFile = new File(parts.get(i).mediaPath);
                if (partFile.exists()) {
                    InputStream in = new FileInputStream(partFile);
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
                if (composeListener != null) {
                    composeListener.onComposeProgress((i + 1) * 100 / parts.size());
                }
            }
        } finally {
            os.close();
        }
    }

    /** A file's opening: an MP4 "ftyp" box, then a "free" box carrying the text. */
    static byte[] header(String text) {
        byte[] info = text.getBytes(Charset.forName("UTF-8"));
        byte[] out = new byte[24 + 8 + info.length];
        putBox(out, 0, 24, "ftyp");
        System.arraycopy("isom".getBytes(Charset.forName("US-ASCII")), 0, out, 8, 4);
        out[15] = 0x01;
        System.arraycopy("isommp41".getBytes(Charset.forName("US-ASCII")), 0, out, 16, 8);
        putBox(out, 24, 8 + info.length, "free");
        System.arraycopy(info, 0, out, 32, info.length);
        return out;
    }

    private static void putBox(byte[] out, int at, int size, String type) {
        out[at] = (byte) (size >>> 24);
        out[at + 1] = (byte) (size >>> 16);
        out[at + 2] = (byte) (size >>> 8);
        out[at + 3] = (byte) size;
        System.arraycopy(type.getBytes(Charset.forName("US-ASCII")), 0, out, at + 4, 4);
    }

    private void error(final int code, final String msg) {
        if (recordListener != null) {
            recordListener.onRecordError(code, msg);
        }
    }
}
