/*
 * Tracks a recording session as an ordered list of timed parts inside one output folder.
 * buildMediaPart appends a part that is already recording, and MediaPart.stop fixes its end time.
 * getDuration sums the parts live, so a part in progress keeps adding to the total. removePart
 * stops a part before dropping it and can delete its file. Paths are built by string concatenation
 * from the folder, a part index or the key, and the .mp4 suffix.
 */
package com.raltator.jobnowchina.video;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

/**
 * One recording session: the parts recorded so far, in order, and the folder that holds their
 * files and the composed video. A recorder builds it (VideoRecorder.createMediaObject), adds a part
 * each time recording starts ({@link #buildMediaPart(int)}) and stops that part when recording
 * stops ({@link MediaPart#stop()}). Times are SystemClock.uptimeMillis() milliseconds, the clock of
 * Handler delays.
 */
public class MediaObject {

    /** File ending of the parts and of the composed video. */
    public static final String VIDEO_SUFFIX = ".mp4";

    private final String key;
    private final String outputDirectory;
    private final LinkedList<MediaPart> mediaParts = new LinkedList<MediaPart>();
    /**
     * Only increases, so part files never reuse a name: after parts 0, 1 and 2, removing 2 still
     * makes the next part 3.
     */
    private int nextIndex;

    /**
     * @param key             names the session and its composed video
     * @param outputDirectory the session's folder (created when a part is built)
     */
    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.outputDirectory = outputDirectory;
    }

    public String getKey() {
        return key;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    /** Where the composed video goes: &lt;output directory&gt;/&lt;key&gt;.mp4. */
    public String getOutputTempVideoPath() {
        // E.g. key "abc" in "/x" gives "/x/abc.mp4".
        return outputDirectory + File.separator + key + VIDEO_SUFFIX;
    }

    /** The parts in recording order (the live list). */
    public LinkedList<MediaPart> getMedaParts() {
        // Callers that edit this list change the session itself.
        return mediaParts;
    }

    /** The latest part, or null before the first. */
    public MediaPart getCurrentPart() {
        return mediaParts.isEmpty() ? null : mediaParts.getLast();
    }

    /** Total recorded milliseconds of all parts (a part being recorded counts up to now). */
    public int getDuration() {
        // Summed in int milliseconds on every call; nothing is cached, so the value changes while
        // a part records.
        int total = 0;
        for (MediaPart part : mediaParts) {
            total += part.getDuration();
        }
        return total;
    }

    /**
     * Starts a new part recorded with the given camera, at &lt;output directory&gt;/&lt;n&gt;.mp4, and
     * appends it.
     */
    public MediaPart buildMediaPart(int cameraId) {
        File dir = new File(outputDirectory);
        if (!dir.exists()) {
            // The mkdirs() result is ignored.
            dir.mkdirs();
        }
        MediaPart part = new MediaPart();
        part.index = nextIndex++;
        part.cameraId = cameraId;
        part.mediaPath = outputDirectory + File.separator + part.index + VIDEO_SUFFIX;
        // Same clock as getDuration and stop, so differences between them are in milliseconds.
        part.startTime = SystemClock.uptimeMillis();
        part.recording = true;
        mediaParts.add(part);
        return part;
    }

    /** Drops a part; with deleteFile its file goes too. */
    public void removePart(MediaPart part, boolean deleteFile) {
        if (part == null) {
            return;
        }
        // Stopping first fixes endTime, so a removed part's duration stays final.
        part.stop();
        mediaParts.remove(part);
        // The file is deleted only when deleteFile is set and the part has a path.
        if (deleteFile && part.mediaPath != null) {
            FileUtils.delete(new File(part.mediaPath));
        }
    }

    /** One continuous piece of the recording. */
    public static class MediaPart {
        public int index;
        public int cameraId;
        public String mediaPath;
        public long startTime;
        public long endTime;
        /** true while this part is being recorded */
        public volatile boolean recording;
        /** true while marked for deletion (the first tap on delete) */
        public volatile boolean remove;

        /** Recorded milliseconds: up to now while recording, else from start to stop. */
        public int getDuration() {
            // E.g. started at 1000 and now 4500 while recording gives 3500; once stopped, endTime
            // replaces now.
            long end = recording ? SystemClock.uptimeMillis() : endTime;
            // Clamped so the result is never negative.
            return (int) Math.max(end - startTime, 0);
        }

        /** Ends the recording of this part now; no effect on a stopped part. */
        public void stop() {
            // Only the first call sets endTime; later calls keep the original stop time.
            if (recording) {
                endTime = SystemClock.uptimeMillis();
                recording = false;
            }
        }
    }
}
