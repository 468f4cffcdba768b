/*
 * Shows the logged-in technician's profile. On creation it reads user_id from the UserPrefs
 * preferences and posts it as "id" to the profile endpoint. The request goes through a Volley
 * queue owned by this activity, and the reply fills four text views. A reply of "update" sends the
 * user to UpdateRiderActivity, as the update button also does. A network error shows a toast and
 * leaves the views as they were.
 */
package com.meltato.Geeku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {
    /**
     * getProfile sets this just before queuing the request, and getParams later sends it. A
     * missing preference sends an empty id.
     */
    String tech_id;
    TextView name, model, plate, mobile;
    Button update;
    String url_profile = "https://portal-one.example/app-a/home/get_tech_profile";
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        update = findViewById(R.id.rider_update);

        name = findViewById(R.id.name);
        model = findViewById(R.id.model);
        plate = findViewById(R.id.plate);
        mobile = findViewById(R.id.mobile);

        // This has to exist before getProfile runs below, because getProfile adds its request to
        // this queue.
        requestQueue = Volley.newRequestQueue(this);

        update.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), UpdateRiderActivity.class);
            startActivity(i);
        });

        getProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each creation makes its own queue, so its threads are stopped with the screen.
        requestQueue.stop();
    }

    private void getProfile(){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        // With no stored login, the default is an empty string, and the request still goes out
        // with that value.
        tech_id = sharedPreferences.getString("user_id", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_profile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimmed, so "update" followed by a newline also opens the update screen.
                        if (response.trim().equals("update")){
                            Intent intent = new Intent(ProfileActivity.this, UpdateRiderActivity.class);
                            // If an UpdateRiderActivity is already in the task, the screens above
                            // it are cleared and that instance comes to the front instead of a new
                            // copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else{

                            // Expects at least four comma-separated fields in this order. Example:
                            // "Ana,Mio,ABC123,0917" gives four fields. Extra fields are ignored,
                            // and a comma inside a value shifts every later field. A shorter reply,
                            // such as "empty", fills nothing and is told as a network failure.
                            String[] splits = response.split(",");
                            if (splits.length < 4) {
                                Toast.makeText(ProfileActivity.this, "Stabilizing Network", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            name.setText(splits[0]);
                            model.setText(splits[1]);
                            plate.setText(splits[2]);
                            mobile.setText(splits[3]);
                        }

                    }
                },
                error -> Toast.makeText(ProfileActivity.this, "Stabilizing Network", Toast.LENGTH_SHORT).show())
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("id",tech_id);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }


}
