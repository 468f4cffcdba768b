/*
 * Edits the rider profile. The update button posts the trimmed text of five fields, plus the
 * stored user_id, to the update endpoint. A "success" reply opens a dialog whose OK button starts
 * ProfileActivity. The field values are read inside getParams, when Volley builds the request
 * body, not at the click. The screen also holds gallery permission, pick and Base64 helpers like
 * the trust screen's, but the update request sends only text.
 */
package com.meltato.Geeku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UpdateRiderActivity extends AppCompatActivity {
    private static final String URL = "https://portal-one.example/app-e/home/update_rider_profile";
    private static final int CAMERA_REQUEST = 1888;
    private final int READ_EXTERNAL_STORAGE = 24;
    final int CODE_GALLERY_REQUEST = 999;
    Button bUpload, upload_image;
    ImageView imageView;
    Bitmap bitmap;
    String image, name, email, color, motor_model, motor_plate, mobile;
    EditText text_name, text_email, text_color, text_model, text_plate, text_mobile;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_rider);

        // Every request from this screen goes through this one queue, created before any click can
        // add to it.
        requestQueue = Volley.newRequestQueue(this);

        bUpload = findViewById(R.id.bUpload);
        imageView = findViewById(R.id.imageView);

        // These view IDs come from activity_update_rider and carry the same names as
        // ProfileActivity's views.
        text_name = findViewById(R.id.name);
        text_email = findViewById(R.id.email);
        text_model = findViewById(R.id.model);
        text_plate = findViewById(R.id.plate);
        text_mobile = findViewById(R.id.mobile);

        bUpload.setOnClickListener(view -> {

            // Each click queues a new request, so repeated taps send repeated posts.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    response -> {
                        // Any reply other than "success", after trimming, is dropped silently.
                        if (response.trim().equals("success")) {
                            if(!isFinishing()){
                                new AlertDialog.Builder(this)
                                        .setTitle("Alert!")
                                        .setMessage("Updated na imong account ki og salamat kaau.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialog, id) -> {
                                            // This starts a new ProfileActivity, whose onCreate
                                            // fetches the profile again, so the saved values show.
                                            Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                                            startActivity(i);
                                        })
                                        .show();
                            }
                        }
                    },
                    error -> Toast.makeText(UpdateRiderActivity.this, error.toString(), Toast.LENGTH_SHORT).show())
            {
                @Override
                protected Map<String,String> getParams(){

                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                    // With no stored login, this sends an empty user_id.
                    String user_id = sharedPreferences.getString("user_id", "");

                    // These values are read when Volley builds the body and are trimmed; an empty
                    // field is sent as an empty string, not left out.
                    name = text_name.getText().toString().trim();
                    email = text_email.getText().toString().trim();
                    motor_model = text_model.getText().toString().trim();
                    motor_plate = text_plate.getText().toString().trim();
                    mobile = text_mobile.getText().toString().trim();
                    Map<String,String> params = new HashMap<String, String>();

                    params.put("name", name);
                    params.put("email", email);
                    params.put("motor_model", motor_model);
                    params.put("motor_plate", motor_plate);
                    params.put("mobile", mobile);
                    params.put("user_id", user_id);
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or any other request code leaves bitmap and the
        // preview unchanged.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK && data != null){
            Uri filePath = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(Objects.requireNonNull(filePath));
                // decodeStream returns null for data it cannot decode as an image, which makes the
                // preview blank.
                bitmap = BitmapFactory.decodeStream(inputStream);

                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);

            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it with DEFAULT flags, which
     * break lines at 76 characters. Every 3 bytes become 4 characters, and the result is logged.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        Log.d("====Image Encode", encodedImage);
        return encodedImage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_GALLERY_REQUEST){
            // Any returned result, granted or denied, opens the chooser. Only an empty array,
            // which means an interrupted request, shows the toast.
            if (grantResults.length > 0){
                //Takes to gallery

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The chooser's result returns to onActivityResult with code 999.
                startActivityForResult(Intent.createChooser(intent, "Select Image"), CODE_GALLERY_REQUEST);

            }
            else {
                Toast.makeText(this, "You have no permission in Gallery", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Other request codes go on to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
