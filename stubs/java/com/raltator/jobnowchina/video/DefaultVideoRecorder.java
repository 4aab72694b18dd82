// Stand-in for the video-recorder SDK's native (encoding) recorder: each recorded part becomes a small file, no camera or encoder.
package com.raltator.jobnowchina.video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes each stopped part as a small file at the part's path, holding the camera and the
 * recorded milliseconds.
 */
public class DefaultVideoRecorder extends VideoRecorder {

    public DefaultVideoRecorder() {
    }

    @Override
    protected void writePart(MediaObject.MediaPart part) throws IOException {
        File file = new File(part.mediaPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream os = new FileOutputStream(file);
        try {
            os.write(header("part index=" + part.index + " camera=" + part.cameraId
                    + " duration=" + part.getDuration()));
        } finally {
            os.close();
        }
    }
}
