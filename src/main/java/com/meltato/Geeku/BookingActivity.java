/*
 * Fetches the signed-in user's bookings from the server once, when the screen is created, and
 * shows each one as a row in a plain text list. onCreate builds the Volley queue before
 * getBookings adds its request to it. The reply arrives later on the main thread, and the list's
 * adapter is set there.
 */
package com.meltato.Geeku;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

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

/**
 * Lists the open bookings that the technician's bookings badge counts, as the server gives them.
 */
public class BookingActivity extends AppCompatActivity {
    /**
     * Created in onCreate before getBookings runs, and getBookings adds its request here.
     */
    private RequestQueue mQueue;
    /**
     * Read again from UserPrefs on every getBookings call. It is empty when no account is stored,
     * and the request then goes to the base address followed by a lone slash.
     */
    String user_id;
    String url_booking_info = "https://backend.example/app/home/get_booking_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        mQueue = Volley.newRequestQueue(this);
        getBookings();
    }

    public void getBookings() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        // For user id 3 the request goes to this address plus "/3". The body is null, so this is a
        // plain GET.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url_booking_info + "/" + user_id, null,
                response -> {
                    try {
                        // A reply without a "data" array, or an entry without "b_id" or "notes",
                        // throws JSONException. The error is only logged and the list gets no
                        // adapter.
                        JSONArray data = response.getJSONArray("data");
                        List<String> datalist = new ArrayList<>(data.length());
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject r = data.getJSONObject(i);
                            // b_id 102 with note "TV has no picture" becomes "102\nNote: TV has no
                            // picture\n", the row the bookings-tab test expects.
                            datalist.add(r.getString("b_id") + "\nNote: " + r.getString("notes") + "\n");
                        }

                        // An empty data array still reaches this point and sets an adapter with
                        // zero rows.
                        ListView listView = findViewById(R.id.book);
                        ListAdapter adapter = new ArrayAdapter<>(BookingActivity.this, android.R.layout.simple_list_item_1, datalist);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        Log.e("ContentValues", Log.getStackTraceString(e));
                    }
                },
                error -> error.printStackTrace()
        );
        // The response lambda runs after getBookings has returned, so the list is filled later.
        mQueue.add(request);
    }
}
