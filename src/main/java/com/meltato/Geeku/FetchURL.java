/*
 * Downloads a directions JSON response off the main thread and copies the first leg of the first
 * route (distance text, start and end addresses, start and end coordinates) into the
 * "DistancePrefs" shared preferences. It then hands the raw JSON to PointsParser on the main
 * thread. Callers pass two strings: the request URL first and the direction mode second.
 * doInBackground sets prefs and directionMode, and onPostExecute reads directionMode, so that
 * order matters. On any download or parsing failure the exception is logged and the task returns
 * whatever JSON text it already holds, which is an empty string if the download failed.
 */
package com.meltato.Geeku;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The first String is the input parameters (URL and mode), Void means no progress updates, and the
 * last String is the raw response text returned to onPostExecute.
 */
public class FetchURL extends AsyncTask<String, Void, String > {
    Context mContext;
    SharedPreferences prefs;

    String directionMode = "driving";
    public FetchURL(Context mContext){
        this.mContext = mContext;

    }
    @Override
    protected String doInBackground(String... strings) {

        prefs = mContext.getApplicationContext().getSharedPreferences("DistancePrefs", Context.MODE_PRIVATE);
        // Index 1 is read outside the try block, so the argument array needs at least two
        // elements.
        directionMode = strings[1];
        String json = "";

        try{

            // downloadUrl returns "" when the request fails, and new JSONObject("") then throws,
            // so control jumps to the catch and nothing is written to preferences.
            json = downloadUrl(strings[0]);
            JSONObject jsonResult = new JSONObject(json);
            JSONArray routes = jsonResult.getJSONArray("routes");
            Log.d("====mylog", "Background task data1 " + routes.length());
            // Only route 0 and leg 0 are used. An empty routes array throws here, so the values
            // already in preferences stay as they were.
            JSONObject legsStr = routes.getJSONObject(0);
            JSONArray legsObj = legsStr.getJSONArray("legs");
            JSONObject distanceObj = legsObj.getJSONObject(0).getJSONObject("distance");
            final String distance = distanceObj.getString("text");

            final String start_address = routes.getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0)
                    .getString("start_address");

            final String end_address = routes.getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0)
                    .getString("end_address");

            // getString returns a number's text form, so coordinates are stored as strings and
            // readers must parse them.
            final String end_latitude = routes.getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0)
                    .getJSONObject("end_location")
                    .getString("lat");
            final String end_longitude = routes.getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0)
                    .getJSONObject("end_location")
                    .getString("lng");

            final String start_latitude = routes.getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0)
                    .getJSONObject("start_location")
                    .getString("lat");
            final String start_longitude = routes.getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0)
                    .getJSONObject("start_location")
                    .getString("lng");
            Log.d("=====set new session", "");
            // All seven values go into one editor and are committed together by apply, so readers
            // never see a partly updated set from this task.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("distance", distance);
            editor.putString("start_address", start_address);
            editor.putString("end_address", end_address);
            editor.putString("end_lat", end_latitude);
            editor.putString("end_lng", end_longitude);
            editor.putString("start_lat", start_latitude);
            editor.putString("start_lng", start_longitude);
            editor.apply();

            Log.d("====mylog", "Background task legsStr " + legsStr);
            Log.d("====mylog", "Background task legsObj " + legsObj);
            Log.d("====mylog", "Background task distanceObj " + distanceObj);
            Log.d("====mylog", "Background task distance " + distance);

            Log.d("====mylog", "Background task start_address " + start_address);
            Log.d("====mylog", "Background task end_address " + end_address);

            Log.d("====mylog", "Background task end_latitude " + end_latitude);
            Log.d("====mylog", "Background task end_longitude " + end_longitude);

            Log.d("====mylog", "Background task start_latitude " + start_latitude);
            Log.d("====mylog", "Background task start_longitude " + start_longitude);

        }catch (Exception e){
            Log.d("====Background Task", e.toString());
        }

        Log.d("====return FetchURL", "");
        // The raw body is returned even when parsing failed after the download, so PointsParser
        // still receives the text.
        return json;
    }

    @Override
    protected void onPostExecute(String s) {
        // This runs on the main thread. It chains a second task, passing it the direction mode
        // that doInBackground read.
        super.onPostExecute(s);
        //parse json here
        PointsParser parser = new PointsParser(mContext,directionMode);
        Log.d("=====onPostExecute", "s");
        parser.execute(s);
    }

    /**
     * Joins the response lines without separators. Any exception inside the try is logged and
     * gives an empty string; only an IOException from closing the stream leaves this method.
     */
    private String downloadUrl(String string) throws IOException {
        HttpURLConnection connection = null;
        String data = "";
        InputStream stream = null;

        try{
            connection = (HttpURLConnection) new URL(string).openConnection();
            connection.connect();
            stream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while((line = reader.readLine()) != null){
                buffer.append(line);
            }
            data = buffer.toString();
            Log.d("====mylog", "Downloaded URL: " + data);
            reader.close();
        }catch (Exception e){
            Log.d("====mylog","Exception downloading URL: " + e.toString());
        }finally {
            // The finally block closes the stream and disconnects whether reading succeeded or
            // not.
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }

        }


        return data;
    }
}
