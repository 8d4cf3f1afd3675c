/*
 * Animates a pet marker along the points of a map polyline on the thread that calls run(), moving
 * it one step every 80 ms, segment by segment. The polyline and marker are fetched through the
 * callback on every use, and the same callback hears onStart, onPause and onStop. Another thread
 * calls pauseDraw() or stopDraw() to set atomic flags, which run() checks after each sleep. A
 * pause stores the current segment index and latitude so the next run() resumes there, while a
 * stop or a finished route clears them.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 轨迹回放
 */
public class TrackRunnable implements Runnable {
    /**
     * Written by stopDraw() or pauseDraw() from another thread and read by run() after each step,
     * hence atomic.
     */
    private AtomicBoolean isStop = new AtomicBoolean();
    private AtomicBoolean isPause = new AtomicBoolean();

    /**
     * Default step length in degrees, applied once per tick; it is also the fastest pace allowed.
     */
    private static final double DISTANCE = 0.0002;
    private static final int TIME_INTERVAL = 80;
    /**
     * Latitude reached when paused; 0 means no saved position, and run() clears it once the
     * resumed inner loop starts.
     */
    private double mLastLatitude;
    /**
     * Segment index reached when paused; 0 means start from the first segment.
     */
    private int mLastIndex;
    private OnTrackRunnableCallback mOnTrackRunnableCallback;

    public void setOnTrackRunnableListener(OnTrackRunnableCallback callback) {
        mOnTrackRunnableCallback = callback;
    }

    public interface OnTrackRunnableCallback {
        Polyline getPolyline();

        Marker getPetMarker();

        void onStart();

        void onStop();

        void onPause();
    }

    /**
     * 获取线段角度
     */
    private static double getAngle(Polyline polyline,int startIndex){
        if((startIndex +1 ) >= polyline.getPoints().size()){
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = polyline.getPoints().get(startIndex);
        LatLng endPoint = polyline.getPoints().get(startIndex+1);
        return getAngle(startPoint,endPoint);
    }

    /**
     * Returns a heading in degrees from the line slope: a vertical segment gives 0 going north or
     * 180 going south. Otherwise atan of the slope is converted to degrees, 180 is added when the
     * latitude change and the slope have opposite signs, and 90 is subtracted; for slope 1 with
     * latitude rising this gives 45 + 0 − 90 = −45.
     */
    private static double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if(slope == Double.MAX_VALUE){
            if(toPoint.latitude > fromPoint.latitude){
                return  0;
            }else{
                return  180;
            }
        }
        float deltAngle = 0;
        if((toPoint.latitude - fromPoint.latitude) * slope < 0){
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /**
     * 获取线段在Y轴上的截距
     */
    private static double getInterception(double slope,LatLng point){
        // Intercept b of lat = slope·lng + b through the point, which run() uses to solve
        // longitude from latitude.
        return point.latitude - slope * point.longitude;
    }

    /**
     * 获取线段的斜率
     */
    private static double getSlope(Polyline polyline,int startIndex){
        if((startIndex +1 ) >= polyline.getPoints().size()){
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = polyline.getPoints().get(startIndex);
        LatLng endPoint = polyline.getPoints().get(startIndex+1);
        return getSlope(startPoint,endPoint);
    }

    /**
     * Slope is the latitude change over the longitude change. Equal longitudes return
     * Double.MAX_VALUE as a vertical marker, which getAngle, getXMoveDistance and run() test for
     * by equality.
     */
    private static double getSlope(LatLng fromPoint,LatLng toPoint){
        if(toPoint.longitude == fromPoint.longitude){
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude)/(toPoint.longitude - fromPoint.longitude));
    }

    /**
     * Returns the latitude component of a step of the given length along a line of this slope,
     * |d·m|/√(1+m²). For slope 1 and 0.0002 that is about 0.000141, and a vertical line gets the
     * full step. For slope 0 it is 0, so run() advances longitude instead.
     */
    private static double getXMoveDistance(double distance,double slope){
        if(slope == Double.MAX_VALUE){
            return distance;
        }else{
            return Math.abs((distance * slope) / Math.sqrt(1+ slope * slope));
        }
    }

    public boolean isStop() {
        return isStop.get();
    }

    public boolean isPause() {
        return isPause.get();
    }

    /**
     * Only flags the stop; run() sees it after its current 80 ms sleep, then resets the saved
     * position and calls onStop itself.
     */
    public void stopDraw() {
        if (mOnTrackRunnableCallback != null) {
            mOnTrackRunnableCallback.onStop();
        }
        isPause.set(false);
        isStop.set(true);
    }

    /**
     * Flags a pause; run() saves its position on its next tick and calls onPause as well.
     */
    public void pauseDraw() {
        if (mOnTrackRunnableCallback != null) {
            mOnTrackRunnableCallback.onPause();
        }
        isPause.set(true);
        isStop.set(false);
    }

    /**
     * Sums the straight-line lengths in raw degrees between consecutive points; fewer than two
     * points give 0.
     */
    private double getTotalDistance(List<LatLng> latLngs) {
        double distance = 0;
        LatLng latLngTo;
        LatLng latLngFrom;
        for (int i = 1; i < latLngs.size(); i++) {
            latLngTo = latLngs.get(i);
            latLngFrom = latLngs.get(i - 1);
            double latitude = latLngTo.latitude - latLngFrom.latitude;
            double longitude = latLngTo.longitude - latLngFrom.longitude;
            distance += Math.sqrt(latitude * latitude + longitude
                    * longitude);
        }

        return distance;
    }

    /**
     * Picks the per-tick step so the replay takes at most 60 seconds. normalSpeed is the time in
     * ms at the default pace of 0.0002 degrees per 80 ms. Example: a 0.3-degree route needs 120000
     * ms, which is over 60000, so the step becomes 0.3 / 60000 × 80 = 0.0004 and the route ends in
     * 750 ticks. Shorter routes keep 0.0002.
     */
    private double getDistance(List<LatLng> latLngs) {
        if (latLngs == null || latLngs.size() < 2) {
            //默认值为最快的速度
            return DISTANCE;
        }
        double totalDistance = getTotalDistance(latLngs);
        //按最快速度移动完毕所需的时间（毫秒）
        double normalSpeed = totalDistance / (DISTANCE / TIME_INTERVAL);
        if (normalSpeed > 600 * 100) {//超过60秒时，按60秒移动完毕换算每步的距离
            totalDistance = totalDistance / (600 * 100) * TIME_INTERVAL;
        } else {
            totalDistance = DISTANCE;
        }
        return totalDistance;
    }

    @Override
    public void run() {
        try {
            if (mOnTrackRunnableCallback == null || mOnTrackRunnableCallback.getPolyline() == null || mOnTrackRunnableCallback.getPolyline().getPoints() == null
                    || mOnTrackRunnableCallback.getPolyline().getPoints().isEmpty() || mOnTrackRunnableCallback.getPetMarker() == null) {
                return;
            }
            if (mOnTrackRunnableCallback != null) {
                mOnTrackRunnableCallback.onStart();
            }
            isPause.set(false);
            isStop.set(false);

            // Number of segments; a single-point line gives 0, so no loop runs and the route
            // finishes at once.
            int runPointCount = mOnTrackRunnableCallback.getPolyline().getPoints().size() - 1;
            double distance = getDistance(mOnTrackRunnableCallback.getPolyline().getPoints());

            // Resumes from the paused segment; the saved index is cleared on the first pass so
            // later segments start normally.
            for(int i=mLastIndex == 0 ?0 : mLastIndex;i<runPointCount;i++){
                if(mLastIndex != 0){
                    mLastIndex = 0;
                }
                if (mOnTrackRunnableCallback.getPolyline() == null || mOnTrackRunnableCallback.getPetMarker() == null) {
                    break;
                }
                LatLng startPoint = mOnTrackRunnableCallback.getPolyline().getPoints().get(i);
                LatLng endPoint = mOnTrackRunnableCallback.getPolyline().getPoints().get(i + 1);
                mOnTrackRunnableCallback.getPetMarker().setPosition(startPoint);
                double slope = getSlope(startPoint,endPoint);
                // Southward segments walk latitude downward; xMoveDistance is signed so that
                // subtracting it always moves j toward endPoint.
                boolean isReverse = startPoint.latitude > endPoint.latitude;
                double interception = getInterception(slope,startPoint);
                double xMoveDistance = isReverse ? getXMoveDistance(distance,slope) :  -1 * getXMoveDistance(distance,slope);
                double flatLng = startPoint.longitude;
                boolean isEastward = endPoint.longitude > startPoint.longitude;
                // j is the marker latitude, starting at the saved pause latitude if there is one.
                // The loop ends when j passes the end latitude, or through a break for flat
                // segments, whose latitude step is 0.
                for(double j=mLastLatitude == 0 ? startPoint.latitude : mLastLatitude; isReverse ? j > endPoint.latitude : j <= endPoint.latitude;j= j -  xMoveDistance){
                    if(mLastLatitude != 0){
                        mLastLatitude = 0;
                    }
                    LatLng latLng;

                    // On a flat segment latitude stays constant, so longitude moves by the full
                    // step east or west, and the loop breaks once it would reach the end
                    // longitude.
                    if(slope == 0.0){
                        flatLng = isEastward ? flatLng + distance : flatLng - distance;
                        if(isEastward ? flatLng < endPoint.longitude : flatLng > endPoint.longitude){
                            latLng = new LatLng(j, flatLng);
                        }else{
                            break;
                        }
                    }else if(slope == Double.MAX_VALUE){
                        latLng = new LatLng(j, startPoint.longitude);
                    } else{
                        // Longitude from the line equation at latitude j.
                        double lng = (j - interception) / slope;
                        latLng = new LatLng(j, lng);
                    }

                    final LatLng finalLatLng = latLng;

                    if (mOnTrackRunnableCallback.getPetMarker() == null) {
                        break;
                    }
                    mOnTrackRunnableCallback.getPetMarker().setPosition(finalLatLng);

                    try {
                        Thread.sleep(TIME_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isStop.get()) {
                        break;
                    }

                    // Saves the latitude just shown so a resumed run() continues from it; the
                    // outer check below saves the segment index.
                    if (isPause.get()) {
                        mLastLatitude = j;
                        break;
                    }
                }

                if (isStop.get()) {
                    break;
                }
                if (isPause.get()) {
                    mLastIndex = i;
                    break;
                }
            }
            // A pause or stop ended the loop early; only a stop clears the saved position, so a
            // paused route can resume.
            if (isStop.get() || isPause.get()) {
                if (isStop.get()) {
                    mLastIndex = 0;
                    mLastLatitude = 0;
                    if (mOnTrackRunnableCallback != null) {
                        mOnTrackRunnableCallback.onStop();
                    }
                } else if (isPause.get()) {
                    if (mOnTrackRunnableCallback != null) {
                        mOnTrackRunnableCallback.onPause();
                    }
                }
            } else {
                // The route finished normally: clear the resume state and mark stopped so isStop()
                // reports completion.
                mLastIndex = 0;
                mLastLatitude = 0;
                isStop.set(true);
                if (mOnTrackRunnableCallback != null) {
                    mOnTrackRunnableCallback.onStop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
