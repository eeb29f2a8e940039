/*
 * Runs face tracking on camera frames in the background. initialize queues creation of a
 * VisualObjectHandler and ten reusable VisualObject slots on a single-thread init executor, and
 * offerFrame drops frames until that finishes. Accepted frames go one at a time to a single-thread
 * track executor through a reused FrameTask, with frameBusy under frameLock rejecting a frame
 * while the previous one runs. Each task converts the photo, tracks objects, reports the first
 * tracked face to the listener and then releases the busy flag. setDotPosition shares the track
 * executor, and close tears everything down on the init executor.
 */
package com.bribetra.android.dot.facecapture.tracking;

import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.android.dot.image.conversion.PhotoConverter;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.livenesscheck.DotPosition2;
import com.bribetra.android.dot.utils.FrameRateCounter;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.android.commons.Logger2;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.VisualObject;
import com.bribetra.iface.VisualObjectHandler;
import com.bribetra.iface.enums.Parameter;
import com.bribetra.iface.enums.TrackTrackingMode;
import com.bribetra.iface.enums.TrackedObjectState;
import com.bribetra.iface.enums.TrackedObjectType;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Tracks faces on camera frames using a VisualObjectHandler.
 */

public class FaceTracker2 implements Closeable {

	/**
	 * Callbacks run on the executor threads, not the caller's: tracking results on the track
	 * thread, onInitialized on the init thread.
	 */
	public interface TrackingListener {

		void onFaceTracked(VisualObject visualObject, Photo photo);
		void onFrameWithoutFace(Photo photo);
		void onInitialized();

	}

	/**
	 * Invoked after the listener for an accepted frame, inside frameLock, just before the tracker
	 * is free to take another frame.
	 */
	public interface FrameCallback {

        void onFinished();

	}

	/**
	 * One instance is reused for every frame. setInput is only called after offerFrame has set
	 * frameBusy, so it never overwrites the input of a frame still running.
	 */
	private class FrameTask implements Runnable {

		private Photo photo;
		private FrameCallback callback;

		private void setInput(Photo photo, FrameCallback callback) {
			this.photo = photo;
			this.callback = callback;
		}

		@Override
		public void run() {

			fpsCounter.countFrame();
			// Logs the frame rate once every 20 frames; the counter is static and so shared by all
			// trackers.
			if (++frameCounter >= 20) {
				frameCounter = 0;
				Logger2.debug(LOG_TAG, "FPS : " + fpsCounter.getFrameRate() + " fps");
			}

			RgbImage image = PhotoConverter.toBgrImage(photo);

            List<VisualObject> visualObjects = trackObjects(image);

            // Picks the first tracked object of type FACE; any later faces in the list are
            // ignored.
            VisualObject selectedVisualObject = null;
            for (int i = 0; i < visualObjects.size(); ++i) {
                if (visualObjects.get(i).getState() == TrackedObjectState.TRACKED) {
                    if (visualObjects.get(i).getType() == TrackedObjectType.FACE) {
                        selectedVisualObject = visualObjects.get(i);
                        break;
                    }
                } else {
                    visualObjects.clear();
                }
            }

            // Any non-empty list is reported through onFaceTracked. The object passed is null if
            // none of the tracked objects is of type FACE. The listener is read once, because
            // close() may clear it meanwhile.
            final TrackingListener listener = FaceTracker2.this.listener;
            if (listener != null) {
				if (visualObjects.size() > 0) {
					listener.onFaceTracked(selectedVisualObject, photo);
				} else {
					listener.onFrameWithoutFace(photo);
				}
			}

			// Calling back and clearing frameBusy under the same lock means offerFrame cannot
			// accept the next frame until the callback has returned.
			synchronized (frameLock) {
			    if (callback != null) {
			        callback.onFinished();
                }
				frameBusy = false;
			}

		}

	}

	private static final String LOG_TAG = Utils.dotTag(FaceTracker2.class);

	private static int frameCounter = 0;
	/**
	 * Static, so constructing a new tracker replaces the counter that every instance reports from.
	 */
	private static FrameRateCounter fpsCounter = null;

	/**
	 * Set when initialization completes; track and dot timestamps are milliseconds since then.
	 */
	private long startTime = 0;

	private VisualObjectHandler visualObjectHandler = null;
	/**
	 * Fixed pool of ten slots that the handler fills on each call; lost slots are cleaned so they
	 * can be reused.
	 */
	private VisualObject[] visualObjects = null;
	/**
	 * Track parameters need the frame width, so they are applied on the first frame rather than at
	 * initialization.
	 */
	private volatile boolean paramsSet = false;
	private volatile boolean initialized = false;
	private final Object frameLock = new Object();
	private volatile boolean frameBusy = false;

	private ExecutorService initExecutor = null;
	private ExecutorService trackExecutor = null;

	private FrameTask frameTask = null;

	private TrackingListener listener = null;
	private final double minFaceRatio;
	private final double maxFaceRatio;
	private final int minDotCount;

	public FaceTracker2(double minFaceRatio, double maxFaceRatio, int minDotCount) {
		this.minFaceRatio = minFaceRatio;
		this.maxFaceRatio = maxFaceRatio;
		this.minDotCount = minDotCount;
		this.trackExecutor = Executors.newSingleThreadExecutor();
        this.initExecutor = Executors.newSingleThreadExecutor();
		fpsCounter = new FrameRateCounter();
	}

	/**
	 * Tracks VisualObjects on the image (creates new if applicable) and updates existing ones
	 * Cleans VisualObjects that have been lost. Holds this tracker's lock, as setLivenessMode does,
	 * so the mode and the slots do not change while a frame is tracked.
	 * @param image current frame
	 * @return currently tracked VisualObjects
	 */
	private synchronized List<VisualObject> trackObjects(RgbImage image) {

		if (!paramsSet) {
			applyTrackParams(image);
			paramsSet = true;
		}

		long start = System.currentTimeMillis();
		long timeStamp = System.currentTimeMillis() - startTime;

		visualObjectHandler.trackObjects(image, timeStamp, visualObjects);

		long end = System.currentTimeMillis() - start;

		List<VisualObject> trackedObjects = new ArrayList<>();
		for (VisualObject object : visualObjects) {
			if (object.getState() == TrackedObjectState.TRACKED) {
				trackedObjects.add(object);
			} else if (object.getState() == TrackedObjectState.LOST) {
				object.clean();
			}
		}

        Logger2.debug(LOG_TAG,  "TIME 1 - Tracking of faces [ms] : " + end + ", tracked objects count = " + trackedObjects.size() + " timeStamp = " + timeStamp);

		return trackedObjects;
	}

	/**
	 * Eye-distance limits scale with frame width and truncate: a 720-pixel frame with ratios 0.1
	 * and 0.3 gives 72 and 216. This also sets object-tracking mode, so a liveness mode chosen
	 * before the first frame is replaced.
	 */
	private void applyTrackParams(RgbImage image) {
		int minEyeDistance = (int)(image.width * minFaceRatio);
		int maxEyeDistance = (int)(image.width * maxFaceRatio);
		visualObjectHandler.setParam(Parameter.TRACK_MIN_FACE_SIZE, Integer.toString(minEyeDistance));
		visualObjectHandler.setParam(Parameter.TRACK_MAX_FACE_SIZE, Integer.toString(maxEyeDistance));
		visualObjectHandler.setParam(Parameter.TRACK_TRACKING_MODE, TrackTrackingMode.OBJECT_TRACKING.toString());
		visualObjectHandler.setParam(Parameter.TRACK_FACE_DISCOVERY_FREQUENCE_MS, String.valueOf(1000));

		visualObjectHandler.setParam(Parameter.TRACK_MIN_DOT_POSITION_COUNT, String.valueOf(minDotCount));

		Logger2.debug(LOG_TAG, "Setting track parameters, min eye dist : " + minEyeDistance + ", max eye dist " + maxEyeDistance);
	}

	/**
	 * Initializes FaceHandler and VisualObjects if they have not been initialized
	 */
	private void initializeHandler() {
	    // Runs on the init executor, so initialize returns at once; the initialized check makes
	    // later calls do nothing once setup has completed.
	    initExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    Logger2.debug(LOG_TAG, "Initializing FaceHandler and VisualObjects.");
                    visualObjectHandler = new VisualObjectHandler(FaceHandlerProvider.getFaceHandler());
                    visualObjectHandler.setParam("pa.enable_set_private_params", "true");
                    visualObjectHandler.setParam("track.liveness_eye_valid_threshold", String.valueOf(600));

                    // Each slot is bound to the handler created above and lives until close.
                    visualObjects = new VisualObject[10];
                    for(int i = 0 ; i < visualObjects.length ; i++){
                        visualObjects[i] = new VisualObject(visualObjectHandler);
                    }

                    startTime = System.currentTimeMillis();
                    // The task exists before initialized is set, so offerFrame never sees a null
                    // task.
                    frameTask = new FrameTask();
                    initialized = true;

                    Logger2.debug(LOG_TAG, "FaceHandler and VisualObjects have been initialized.");
                    if (listener != null) {
                        listener.onInitialized();
                    }
                }
            }
        });
	}

	public void initialize() {
        initializeHandler();
    }

	/**
	 * May be set before or after initialize; onInitialized fires only if a listener is present
	 * when setup ends.
	 */
	public synchronized void setListener(TrackingListener listener) {
		this.listener = listener;
	}

	public void setDotPosition(final DotPosition2 dotPosition) {
        // Queued on the track executor so the dot position is applied in order with frames already
        // queued. The timestamp is taken when the task runs, not when this is called. The handler
        // is read directly, so initialization must have finished.
        trackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() - startTime;
                // The position is only forwarded in liveness-dot mode; in any other mode it is
                // logged and dropped.
                if (visualObjectHandler.getParam(Parameter.TRACK_TRACKING_MODE).equals(TrackTrackingMode.LIVENESS_DOT.toString())) {
                    Logger2.debug(LOG_TAG, "Setting dot position: " + String.valueOf(dotPosition) + ", timestamp: " + timestamp);
                    visualObjectHandler.setLivenessDotPosition(dotPosition.getX(), dotPosition.getY(), timestamp);
                } else {
                    Logger2.error(LOG_TAG, "Invalid tracking mode. Dot position not set.");
                }
            }
        });
	}

	/**
	 * Runs on the caller's thread and reads the handler and slots directly, so it must not be
	 * called before onInitialized.
	 */
	public void setLivenessMode(boolean livenessDotMode) {
		synchronized (this) {
		    String trackingMode;
			if (livenessDotMode) {
                trackingMode = TrackTrackingMode.LIVENESS_DOT.toString();
            } else {
                trackingMode = TrackTrackingMode.OBJECT_TRACKING.toString();

                // Leaving liveness mode cleans every slot so objects tracked under the old mode
                // are not carried into object tracking.
                for (VisualObject visualObject : visualObjects) {
                    visualObject.clean();
                }
            }
            Logger2.debug(LOG_TAG, "Setting tracking mode: " + trackingMode);
            visualObjectHandler.setParam(Parameter.TRACK_TRACKING_MODE, trackingMode);
		}
	}

	/**
	 * Returns false and drops the frame when setup is not done or a frame is still being
	 * processed, and in that case the callback is never invoked. True means the frame is queued
	 * and its callback will run once it is processed.
	 */
	public boolean offerFrame(Photo photo, FrameCallback callback) {

	    if (!initialized) {
	        Logger2.warn(LOG_TAG, "Dropping frame, tracking not inited");
	        return false;
        }

        synchronized (frameLock) {
            if (frameBusy) {
                Logger2.warn(LOG_TAG, "Dropping frame, tracking still running");
                return false;
            }

            frameBusy = true;
        }

        frameTask.setInput(photo, callback);
        trackExecutor.execute(frameTask);

		return true;
	}

	@Override
	public void close() {
	    // Cleared at once so a frame still running stops reporting, while the rest of the teardown
	    // waits its turn.
	    listener = null;

	    // Teardown is queued on the init executor, so it runs after any pending initialization.
	    initExecutor.submit(new Runnable() {
            @Override
            public void run() {

                initialized = false;

                trackExecutor.shutdown();
                try {
                    // Waits up to ten seconds for queued frames and dot updates to finish before
                    // their slots and handler are closed.
                    trackExecutor.awaitTermination(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Logger2.error(LOG_TAG, "Unable to terminate executor.", e);
                }

                // Nothing to close when initialization never ran.
                if (visualObjectHandler != null) {
                    for (VisualObject visualObject : visualObjects) {
                        visualObject.close();
                    }

                    visualObjectHandler.close();
                }

                // The init executor is shut down last, from its own task. After close this tracker
                // cannot be initialized again, as further submissions are rejected.
                initExecutor.shutdown();
            }
        });

	}

}
