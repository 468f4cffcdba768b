/*
 * Lets a user ask for trusted status by uploading a photo. On creation it sends the stored user_id
 * to the check endpoint and shows either the upload field or the approved panel. The pick button
 * asks for a permission, and the result of that request opens the image chooser. The chosen image
 * is decoded into bitmap and shown as a preview. The upload button then sends that bitmap as
 * Base64 JPEG together with user_id. All requests go through one Volley queue created in onCreate.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TrustedActivity extends AppCompatActivity {

    private static final String URL = "https://portal-two.example/app-ci/home/update_trusted_account";
    private static final String URL_CHECK = "https://portal-two.example/app-ci/home/trusted_check";
    private static final int CAMERA_REQUEST = 1888;
    private final int READ_EXTERNAL_STORAGE = 24;
    /**
     * The permission request and the chooser result both use this code, so
     * onRequestPermissionsResult and onActivityResult both match on 999.
     */
    final int CODE_GALLERY_REQUEST = 999;
    Button bUpload, upload_image;
    ImageView imageView;
    /**
     * This stays null until onActivityResult decodes a picked image. The upload click checks it,
     * and getParams encodes it.
     */
    Bitmap bitmap;

    String image;

    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted);

        // The queue is created before Trusted_check runs below, because that method adds its
        // request to this queue.
        requestQueue = Volley.newRequestQueue(this);

        bUpload = findViewById(R.id.bUpload);
        upload_image = findViewById(R.id.upload_image);
        imageView = findViewById(R.id.imageView);

        upload_image.setOnClickListener(view -> {
            // Clicking does not open the gallery directly; the chooser opens only in
            // onRequestPermissionsResult, once a result for code 999 comes back.
            ActivityCompat.requestPermissions(TrustedActivity.this,
                    new String[]{String.valueOf(READ_EXTERNAL_STORAGE)},
                    CODE_GALLERY_REQUEST);
        });

        Trusted_check();

        bUpload.setOnClickListener(view -> {
            // Nothing is sent until a picked image has been decoded.
            if (bitmap == null) {
                Toast.makeText(TrustedActivity.this, "Please choose an image first", Toast.LENGTH_SHORT).show();
                return;
            }

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    response -> {
                        // Any reply other than "success", after trimming, does nothing and shows
                        // no message.
                        if (response.trim().equals("success")) {
                            // The dialog is skipped if the screen is already closing, because a
                            // dialog needs a live window.
                            if(!isFinishing()){
                                new AlertDialog.Builder(this)
                                        .setTitle("Alert!")
                                        .setMessage("Congrats ki, you're a trusted user. Thanks kaau.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialog, id) -> {
                                            // The dialog cannot be cancelled, so OK is the only
                                            // way out; it starts MainActivity without finishing
                                            // this screen.
                                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(i);
                                        })
                                        .show();
                            }
                        }
                    },
                    error -> Toast.makeText(TrustedActivity.this, error.toString(), Toast.LENGTH_SHORT).show())
            {
                @Override
                protected Map<String,String> getParams(){

                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                    String user_id = sharedPreferences.getString("user_id", "");

                    // Runs when Volley builds the body, so the image sent is the one picked at
                    // that moment. The click handler has checked that a pick was decoded.
                    image = getStringImage(bitmap);
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("IMG", image);
                    params.put("user_id", user_id);
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        });
    }


    private void Trusted_check() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK,
                response -> {

                    // Only an exact "success" shows the approved panel. Any other reply, including
                    // an empty one, shows the upload field.
                    if (response.trim().equals("success")) {
                        LinearLayout field = findViewById(R.id.field);
                        LinearLayout approved = findViewById(R.id.approved);

                        // Each branch sets both panels, so exactly one of the two is visible after
                        // every reply.
                        field.setVisibility(View.GONE);
                        approved.setVisibility(View.VISIBLE);
                    } else {
                        LinearLayout field = findViewById(R.id.field);
                        LinearLayout approved = findViewById(R.id.approved);

                        field.setVisibility(View.VISIBLE);
                        approved.setVisibility(View.GONE);
                    }
                },
                error -> Toast.makeText(TrustedActivity.this, error.toString(), Toast.LENGTH_SHORT).show())
        {
            @Override
            protected Map<String, String> getParams() {

                // With no stored login, this sends an empty user_id.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                String user_id = sharedPreferences.getString("user_id", "");

                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);

                return params;
            }
        };

        requestQueue.add(stringRequest);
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
                // decodeStream returns null when the data is not a decodable image, so bitmap can
                // become null again and the upload button will refuse to send.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // Rethrown unchecked, so a missing or unreadable file propagates out of onActivityResult.
                throw new RuntimeException(e);

            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and Base64-encodes it with DEFAULT
     * flags, which break lines at 76 characters. Every 3 bytes become 4 characters. The full
     * encoded string is also written to the debug log.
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
            // Only the array length is checked, so any returned result, granted or denied, opens
            // the chooser. An empty array, which means the request was interrupted, shows the
            // toast.
            if (grantResults.length > 0){
                //Takes to gallery

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The chooser's result comes back to onActivityResult with code 999.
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
