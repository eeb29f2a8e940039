package com.bribetra.android.dot.facecapture.tracking;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.android.dot.image.conversion.PhotoConverter;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.utils.FrameRateCounter;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.Face;
import com.bribetra.iface.VisualObject;
import com.bribetra.iface.VisualObjectHandler;
import com.bribetra.iface.enums.Parameter;
import com.bribetra.iface.enums.TrackedObjectFaceType;
import com.bribetra.iface.enums.TrackedObjectState;
import com.bribetra.iface.enums.TrackedObjectType;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Tracks detected faces from photos. Detects faces and enriches them with additional assets.
 */
public class FaceTracker implements Closeable {

    private final static String LOG_TAG = Utils.dotTag(FaceTracker.class);

    // logging parameters
    private static FrameRateCounter fpsCounter = null;

    /**
     * Static, so the frame count and FPS counter are shared by all trackers. Each constructor
     * replaces fpsCounter.
     */
    private static int frameCounter = 0;

    // tracker start time
    private long startTime = 0;

    // visual object handler
    private VisualObjectHandler handler = null;

    // actual face track objects
    private VisualObject[] objects = null;

    // is the tracker initialized?
    private volatile boolean initialized = false;

    // is the tracker ready?
    private volatile boolean ready = false;

    // is the tracker busy?
    private volatile boolean busy = false;

    // did the last tracking find any objects?
    private volatile boolean hasTracked = false;

    // initialization executor
    private ExecutorService initExecutor = null;

    // processing executor
    private ExecutorService processExecutor = null;

    // tracking task
    private TrackerTask frameTask = null;

    // tracker listener
    private TrackerListener  listener = null;

    private final double minFaceRatio;

    private final double maxFaceRatio;

    /**
     * Tracker listener.
     */
    public interface TrackerListener {

        /**
         * Called when faces have been detected or processed.
         * @param faces list of faces found or processed in current photo
         */
        void onFaces(List<DetectedFace2> faces);

        /**
         * Called if no faces are found in current frame.
         * @param source source photo
         */
        void onFrame(Photo source);
    }

    /**
     * Initializes new tracker. The tracker needs to be initialized after creation.
     *
     * @param minFaceRatio minimum detected face size as a ratio of original image, face smaller than this is not detected
     * @param maxFaceRatio maximum detected face size as a ratio of original image, face larger than this is not detected
     */
    public FaceTracker(double minFaceRatio, double maxFaceRatio) {
        this.minFaceRatio = minFaceRatio;
        this.maxFaceRatio = maxFaceRatio;
        this.processExecutor = Executors.newSingleThreadExecutor();
        this.initExecutor = Executors.newSingleThreadExecutor();

        // Assigning a static field here resets FPS logging for every tracker instance.
        fpsCounter = new FrameRateCounter();
    }

    /**
     * Tracks faces in a video stream.
     *
     * @param rgbImage RGB image containing faces to be detected
     * @return list of tracked face objects
     */
    private List<VisualObject> trackObjects(RgbImage rgbImage) {
        // Initialize the frame size and tracking parameters
        if (!initialized) {
            // Parameters are applied once, using the first frame's width. initialized is never
            // cleared, so later frames of another width keep these sizes.
            applyTrackParams(rgbImage);
            initialized = true;
        }

        // tracking timer start
        long tStart  = System.currentTimeMillis();

        // tracking start
        long timeStamp = System.currentTimeMillis() - startTime;
        // Timestamps count from startTime, which is set during initialization, not from the epoch.
        handler.trackObjects(rgbImage, timeStamp,  objects);

        // tracking timer stop
        long tStop = System.currentTimeMillis();
        long tTrack = tStop - tStart;

        // reconstruct list of tracked objects
        List<VisualObject> trackedObjects = new ArrayList<>();
        // The tracker has ten slots, so at most ten faces are tracked at once.
        for (VisualObject object : objects) {
            if (object.getState() == TrackedObjectState.TRACKED){
                trackedObjects.add(object);
            } else if (object.getState() == TrackedObjectState.LOST) {
                // clean up lost tracks
                object.clean();
            }
        }

        // check whether we have successful tracking
        final boolean status = trackedObjects.size() > 0;
        if (status != hasTracked) {
            hasTracked = status;
        }

        Logger2.debug(LOG_TAG, "TIME 1 - Tracking of faces [ms] : " + tTrack +
                ", tracked objects count = " + trackedObjects.size() +
                " timeStamp = " + timeStamp);

        return trackedObjects;
    }

    /**
     * Initializes tracker.
     *
     * @param listener listener
     */
    private void initialize(TrackerListener listener) {
        this.listener = listener;

        // Initialization runs later on the init thread. Until ready is set, processPhoto drops
        // every frame.
        initExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Calling setListener again only replaces the listener; the handler and objects
                // are created once.
                if (!ready) {
                    Logger2.debug(LOG_TAG, "Initializing FaceHandler and VisualObjects.");
                    handler = new VisualObjectHandler(FaceHandlerProvider.getFaceHandler());
                    objects = new VisualObject[10];
                    for (int i = 0; i < objects.length; ++i) {
                        objects[i] = new VisualObject(handler);
                    }
                    startTime = System.currentTimeMillis();
                    // The task exists before ready is set, so processPhoto never sees a null task.
                    frameTask = new TrackerTask();
                    ready = true;
                    Logger2.debug(LOG_TAG, "FaceHandler and VisualObjects have been initialized.");
                }
            }
        });
    }

    /**
     * Sets tracker parameters.
     *
     * @param rgbImage source image
     */
    private void applyTrackParams(RgbImage rgbImage) {
        // Max/min face size, generated from configuration
        int minFaceSize = (int) (minFaceRatio * rgbImage.width);
        // Example: with width 640 and ratios 0.1 and 0.5, the sizes are 64 and 320. Both are
        // truncated to whole pixels.
        int maxFaceSize = (int) (maxFaceRatio * rgbImage.width);
        final int discoveryFrequencyMs = 500;

        // Setting tracking parameters
        handler.setParam(Parameter.TRACK_MIN_FACE_SIZE, Integer.toString(minFaceSize));
        handler.setParam(Parameter.TRACK_MAX_FACE_SIZE, Integer.toString(maxFaceSize));
        handler.setParam(Parameter.TRACK_FACE_DISCOVERY_FREQUENCE_MS, String.valueOf(discoveryFrequencyMs));
        Logger2.debug(LOG_TAG, "Setting track parameters, min face size : " + minFaceSize +
                            ", max face size " + maxFaceSize +
                            ", discovery [ms] : " + discoveryFrequencyMs);

        handler.setParam(Parameter.TRACK_DEEP_TRACK, "true");
        handler.setParam("pa.enable_set_private_params", "true");
        handler.setParam("track.disable_ms", "true");
    }

    /**
     * Processes a new image from camera. Detects faces and notifies listener about new events,
     * namely about all detected faces, if found, or the analyzed frame.
     *
     * @param source the source photo
     */
    public void processPhoto(Photo source) {
        // Frames arriving before initialization completes are discarded, not queued.
        if (!ready) {
            return;
        }

        // The check and the set happen under one lock, so only one frame is in flight. Frames
        // arriving meanwhile are dropped rather than queued.
        synchronized (this) {
            if (busy) {
                return;
            }
            busy = true;
        }

        // The same task instance is reused for every frame. The photo is replaced only after busy
        // was false, so a running task keeps its photo.
        frameTask.setPhoto(source);
        processExecutor.execute(frameTask);
    }

    public void setListener(TrackerListener listener) {
        this.initialize(listener);
    }

    /**
     * Closes the tracker and all its handlers. If some processing is in progress it waits until all
     * pending tasks are completed.
     */
    @Override
    public void close() {
        // Teardown is queued on the init thread, so it runs after any initialization already
        // submitted there.
        listener = null;
        initExecutor.submit(new Runnable() {
            @Override
            public void run() {
                processExecutor.shutdown();
                try {
                    // Waits at most ten seconds. Teardown continues even if a frame is still being
                    // processed.
                    processExecutor.awaitTermination(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Logger2.warn(LOG_TAG, "Could not terminate executors " + e.getMessage());
                }
                // Nothing to close when the tracker was never initialized.
                if (handler != null) {
                    for (VisualObject obj : objects) {
                        obj.close();
                    }
                    handler.close();
                }
                initExecutor.shutdown();
            }
        });
    }

    /**
     * Tracker task executor. Detects faces and notifies listeners or analyzes the frame.
     */
    private class TrackerTask implements Runnable {

        private Photo photo;

        private void setPhoto(Photo photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            // logging code
            fpsCounter.countFrame();
            // FPS is logged once every 20 frames. The counter is static, so frames from all
            // trackers add up.
            if (++frameCounter >= 20) {
                frameCounter = 0;
                Logger2.debug(LOG_TAG, "FPS : " + fpsCounter.getFrameRate() + " fps");
            }

            // data conversion
            RgbImage rgbImage = PhotoConverter.toBgrImage(photo);

            // tracking
            final List<VisualObject> trackedObjects = trackObjects(rgbImage);

            // collect data and notify the user
            final List<DetectedFace2> convertedFaces = new ArrayList<>();
            for (int i = 0; i < trackedObjects.size(); ++i) {
                if (trackedObjects.get(i).getType() == TrackedObjectType.FACE) {
                    // Only FACE objects that have a LAST face are reported; other tracked objects
                    // are skipped.
                    final Face face = trackedObjects.get(i).getFace(TrackedObjectFaceType.LAST);
                    if (face != null) {
                        final DetectedFace2 detectedFace = DetectedFace2.create(face, photo);
                        convertedFaces.add(detectedFace);
                    }
                }
            }

            // Listeners get either onFaces or onFrame for each processed frame, never both. The
            // listener is read once, because close() may clear it meanwhile.
            final TrackerListener listener = FaceTracker.this.listener;
            if (listener != null) {
                if (convertedFaces.size() > 0) {
                    listener.onFaces(convertedFaces);
                } else {
                    listener.onFrame(photo);
                }
            }

            // busy is cleared only after the listener returns, so the next frame is accepted once
            // the callbacks have finished.
            synchronized (this) {
                busy = false;
            }
        }
    }
}
