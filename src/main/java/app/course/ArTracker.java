/*
 * Turns device motion sensors into a camera heading, pitch and roll in degrees for an
 * augmented-view overlay. The constructor picks a source once: the fused rotation vector when a
 * gyroscope exists, otherwise the accelerometer and magnetometer pair, and registers for whichever
 * were found. Each event builds a rotation matrix and remaps it to the current display rotation.
 * It then reads the orientation, corrects the heading by magnetic declination at the stored
 * location and wraps it to 0–360. The overlay and the tilt listener only hear of changes over five
 * degrees, and nudgeAzimuth lets the user shift the heading by hand until the next reading
 * replaces it.
 */
package app.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;
import android.view.WindowManager;

import com.melnerex.golfcoursebuilder.fragment.CameraFragment;

@SuppressLint("ViewConstructor")
public class ArTracker implements SensorEventListener {

    protected SensorManager sensorManager;
    private GeomagneticField geoField;
    /**
     * Low-pass filtered accelerometer and magnetometer readings. Each is null until the first
     * event of its type, and the matrix is only built once both exist.
     */
    private float[] gravity;
    private float[] geomagnetic;
    private Sensor accelSensor;
    private Sensor magneticSensor;
    private Sensor rotationSensor;
    /**
     * Scratch arrays reused on every event: the raw 3x3 rotation matrix and the one remapped to
     * the screen axes.
     */
    private float[] rotationMatrix = new float[9];
    private float[] remappedMatrix = new float[9];
    private final float[] orientation = new float[3];
    private double azimuth = 0;
    double pitch = 0;
    double roll = 0;
    /**
     * Last values pushed to the overlay and the tilt listener, kept as the baseline for the
     * five-degree threshold.
     */
    private double lastAzimuth = 0;
    private double lastPitch = 0;
    protected float offset = 0;
    protected String degreeSuffix = " °";
    private Paint paint = new Paint();
    protected CameraFragment cameraFragment;
    protected Location location;
    protected Context context;

    public ArTracker(Context context, CameraFragment cameraFragment, Location location) {
        this.context = context;
        this.cameraFragment = cameraFragment;
        this.location = location;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The rotation vector is only used when a gyroscope is also present.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
                rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            // Without the fused sensor, heading comes from the accelerometer and magnetometer
            // pair. If the manager is null or no sensor exists, nothing is registered and no
            // events arrive.
            if (rotationSensor == null) {
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (rotationSensor != null) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
            }
            if (accelSensor != null) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
            if (magneticSensor != null) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Exponential smoothing with a factor of 0.25, so each output moves a quarter of the way
     * toward the new sample: previous 10 and sample 14 give 11. On the first sample output is null
     * and the input itself becomes the filter state, which is why callers pass a clone of
     * event.values.
     */
    private float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;

        for (int i=0; i<input.length; i++) {
            output[i] = output[i] + 0.25f * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Adds the declination at the stored location to a magnetic heading, turning it toward true
     * north. The field model is rebuilt on every call while a location with nonzero longitude is
     * set. Otherwise the last model built is reused, and before any exists the heading comes back
     * unchanged.
     */
    private float applyDeclination(float degrees) {
        if (this.location != null && this.location.getLongitude() != 0) {
            geoField = new GeomagneticField(
                    (float) this.location.getLatitude(),
                    (float) this.location.getLongitude(),
                    (float) this.location.getAltitude(),
                    this.location.getTime());
        }
        if (geoField != null) {
            return degrees + geoField.getDeclination();
        }
        return degrees;
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Wraps any angle into [0, circle). Java's % keeps the sign of the dividend, so adding circle
     * and taking a second modulo is needed: -10 gives 350, and 370 gives 10.
     */
    private static float wrapDegrees(float degrees, float circle) {
        return (degrees % circle + circle) % circle;
    }

    /**
     * Shifts the heading by one degree and pushes it to the overlay at once, bypassing the
     * five-degree threshold. The next sensor event recomputes azimuth and replaces the nudged
     * value.
     */
    public void nudgeAzimuth(boolean counterClockwise) {
        this.azimuth = wrapDegrees(counterClockwise ? (float) this.azimuth - 1f : (float) this.azimuth + 1f,
                360f);
        cameraFragment.getCameraHelper().getOverlay().setOrientation(azimuth, pitch, roll);
    }

    /**
     * Stops the sensor readings that the constructor registered.
     */
    public void unregisterListeners() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    /**
     * Receives pitch in degrees whenever it moves more than five degrees from the last reported
     * value.
     */
    public interface TiltListener {
        void onOrientation(double pitch);
    }
    protected TiltListener listener;

    public void setOrientationListener(TiltListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            try {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            } catch (IllegalArgumentException ex) {
                if (event.values.length > 3) {
                    float[] rotationVector = new float[]{event.values[0], event.values[1], event.values[2]};
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                }
            }
            // Read on every event, so turning the device is picked up without registering again.
            int rotation = getDisplayRotation();
            // Remaps the axes for the current display rotation before reading orientation, so the
            // camera's axis is the one measured in each of the four rotations.
            switch (rotation) {
                case Surface.ROTATION_0:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                            SensorManager.AXIS_Z, remappedMatrix);
                    break;
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z,
                            SensorManager.AXIS_MINUS_X, remappedMatrix);
                    break;
                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X,
                            SensorManager.AXIS_MINUS_Z, remappedMatrix);
                    break;
                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Z,
                            SensorManager.AXIS_X, remappedMatrix);
                    break;
            }
            SensorManager.getOrientation(remappedMatrix, orientation);
            // getOrientation gives azimuth in radians from -π to π. After conversion and
            // declination the result is wrapped, so -90 degrees becomes 270.
            this.azimuth = wrapDegrees(applyDeclination((float) Math.toDegrees(orientation[0])), 360.0f);
            this.pitch = (float) Math.toDegrees(orientation[1]);
            this.roll = Math.toDegrees(orientation[2]);
            // With lastAzimuth 100, a reading of 104 is ignored and 106 is drawn. Crossing north,
            // for example 358 to 2, differs by 356 and also redraws.
            if (Math.abs(lastAzimuth - this.azimuth) > 5) {
                lastAzimuth = this.azimuth;
                cameraFragment.getCameraHelper().getOverlay().setOrientation(this.azimuth, this.pitch, this.roll);
            }
            // lastPitch advances even when no listener is set.
            if (Math.abs(lastPitch - this.pitch) > 5) {
                lastPitch = this.pitch;
                if (listener == null) {
                    return;
                }
                listener.onOrientation(lastPitch);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The smoothed gravity is combined with the latest smoothed magnetic reading, so until
            // a magnetometer event arrives these events only update gravity.
            gravity = lowPass(event.values.clone(), gravity);
            if (gravity == null) return;

            if (geomagnetic != null) {
                // Returns false when no matrix can be built from the two vectors. The event is
                // then dropped and the stored angles stay unchanged.
                boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                if (success) {
                    int rotation = getDisplayRotation();
                    // Same screen-rotation remapping as the rotation-vector path.
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                                    SensorManager.AXIS_Z, remappedMatrix);
                            break;
                        case Surface.ROTATION_90:
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z,
                                    SensorManager.AXIS_MINUS_X, remappedMatrix);
                            break;
                        case Surface.ROTATION_180:
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X,
                                    SensorManager.AXIS_MINUS_Z, remappedMatrix);
                            break;
                        case Surface.ROTATION_270:
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Z,
                                    SensorManager.AXIS_X, remappedMatrix);
                            break;
                    }
                    SensorManager.getOrientation(remappedMatrix, orientation);
                    this.azimuth = wrapDegrees(applyDeclination((float) Math.toDegrees(orientation[0])), 360.0f);
                    this.pitch = (float) Math.toDegrees(orientation[1]);
                    this.roll = Math.toDegrees(orientation[2]);
                    if (Math.abs(lastAzimuth - this.azimuth) > 5) {
                        lastAzimuth = this.azimuth;
                        cameraFragment.getCameraHelper().getOverlay().setOrientation(this.azimuth, this.pitch, this.roll);
                    }
                    if (Math.abs(lastPitch - this.pitch) > 5) {
                        lastPitch = this.pitch;
                        if (listener == null) {
                            return;
                        }
                        listener.onOrientation(lastPitch);
                    }
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Only updates the filtered field; orientation is computed on the next accelerometer
            // event.
            geomagnetic = lowPass(event.values.clone(), geomagnetic);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
