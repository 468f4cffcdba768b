/*
 * Draws driving or walking routes on a map. doInBackground runs off the UI thread and turns the
 * first JSON string into a list of routes through DataParser. onPostExecute, on the UI thread,
 * turns those routes into polyline options and passes them to the creating context through
 * TaskLoadedCallback. The context is stored at construction, and directionMode sets the line
 * colour.
 */
package com.meltato.Geeku;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PointsParser extends AsyncTask<String, Integer, List<List<HashMap<String,String>>>> {
    TaskLoadedCallback taskCallback;
    /**
     * The constructor always overwrites this value.
     */
    String directionMode = "driving";
    public PointsParser(Context mContext, String directionMode) {
        // The context must implement TaskLoadedCallback, otherwise this cast throws
        // ClassCastException.
        this.taskCallback = (TaskLoadedCallback) mContext;
        this.directionMode = directionMode;
    }

    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
        JSONObject jObject;
        List<List<HashMap<String, String>>> routes = null;
        try {
            // Only the first argument is parsed; any further strings are ignored.
            jObject = new JSONObject(jsonData[0]);
            Log.d("mylog", jsonData[0]);
            DataParser parser = new DataParser();
            Log.d("mylog", parser.toString());
            // Starts parsing data
            routes = parser.parse(jObject);
            Log.d("mylog", "Executing routes");
            Log.d("mylog", routes.toString());
        } catch (Exception e) {
            Log.d("mylog", e.toString());
            e.printStackTrace();
        }
        // This stays null when anything inside the try block throws, and onPostExecute then draws
        // nothing.
        return routes;
    }

    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> result) {
        PolylineOptions lineOptions=null;
        for(int i=0;result != null && i<result.size();i++) {
            ArrayList<LatLng> points = new ArrayList<>();
            // Each route gets new options, so after the loop lineOptions holds only the last
            // route, and only that one reaches the callback.
            lineOptions = new PolylineOptions();
            List<HashMap<String, String>> path = result.get(i);
            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);
                // Every point map needs "lat" and "lng" keys; a missing key makes parseDouble
                // throw.
                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);
                points.add(position);
            }
            lineOptions.addAll(points);
            if (directionMode.equalsIgnoreCase("walking")) {
                lineOptions.width(10);
                lineOptions.color(Color.MAGENTA);
            } else {
                lineOptions.width(10);
                lineOptions.color(Color.BLACK);
            }
            Log.d("mylog", "onPostExecute lineoptions decoded");

        }
        // A null or empty result leaves lineOptions null, so the callback is not called.
        if(lineOptions != null) {
            Log.d("mylog", "Testing102");
            taskCallback.onTaskDone(lineOptions);
        }
        else {
            Log.d("mylog", "without Polylines drawn");
        }
    }
}
