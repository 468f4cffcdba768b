/*
 * Fetches the signed-in user's booking logs and lists them. onCreate builds a Volley queue and
 * immediately calls getLogs. getLogs reads user_id and user_type from "UserPrefs" (written at
 * login), puts them in the request path, and turns each entry of the "data" array into a "booking
 * id / status" line for a ListView.
 */
package com.meltato.Geeku;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogsActivity extends AppCompatActivity {
    /**
     * Created in onCreate and stopped in onDestroy, so requests live only as long as this screen.
     */
    private RequestQueue mQueue;
    String user_id,user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        mQueue = Volley.newRequestQueue(this);
getLogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each creation makes its own queue, so its threads are stopped with the screen.
        mQueue.stop();
    }

    public void getLogs(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserPrefs",Context.MODE_PRIVATE);
        // If no login is stored, both values are "", which leaves empty segments in the request
        // path.
        user_id =prefs.getString("user_id","");
        user_type =prefs.getString("user_type","");
        String url= "https://portal.example/app/home/get_booking_logs/"+user_id+"/"+user_type;
        // A GET with a null JSON body; the response must be a JSON object with a "data" array.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,null,
                response -> {

                    try {
                        JSONArray data = response.getJSONArray("data");
                        List<String> datalist = new ArrayList<>(data.length());
                        String status;
                        for (int i = 0; i < data.length(); i++){

                            JSONObject r = data.getJSONObject(i);
                            // getString also turns a numeric 1 into "1", so both forms count as
                            // completed. Any other value, such as "0", shows "On Progress".
                            if(r.getString("status").equals("1")){
                                status = "Completed";
                            }else {
                                status = "On Progress";
                            }
                            // For example, b_id "B7" with status "1" becomes "B7\nStatus:
                            // Completed\n".
                            datalist.add(r.getString("b_id") + "\nStatus: " + status +"\n");
                        }

                        ListView listView = findViewById(R.id.logs);

                        ListAdapter adapter = new ArrayAdapter(LogsActivity.this, android.R.layout.simple_list_item_1, datalist);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        Log.e("ContentValues", Log.getStackTraceString(e));
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();
                }

        );
        mQueue.add(request);
    }

}
