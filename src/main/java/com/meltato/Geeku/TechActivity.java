/*
 * Runs a technician's map screen. Fused location updates arrive on the main thread, and each fix
 * stores the position and posts it to the booking check endpoint. That reply sets the bookings
 * badge, the balance button and the account state, and the first reply that reports a booking
 * draws the tech and customer markers with a route, posts a notification and shows an alert whose
 * OK button builds the booking sheet. Confirm, Delivered, Cancel and Logout each post the user_id
 * from UserPrefs and act on the exact text reply. The poll listener and the menu and button
 * handlers share the fields flag, flag_booking and live, and BookingPrefs carries the booking
 * state when the screen is restarted.
 */
package com.meltato.Geeku;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Implements three callbacks. onMapReady stores the map, onTaskDone adds the route polyline, and
 * onMarkerClick opens navigation for the customer marker once Confirm has registered it.
 */
public class TechActivity extends FragmentActivity implements OnMapReadyCallback, TaskLoadedCallback, GoogleMap.OnMarkerClickListener {
    /**
     * onCreate assigns btn_confirm, btn_completed and btn_balance. call_customer, sms_customer and
     * tech_cancel are assigned only when the new-booking alert's OK button builds the booking
     * sheet, so they are null until then.
     */
    Button btn_confirm, btn_completed, call_customer, sms_customer, tech_cancel, btn_balance;
    /**
     * These views sit inside the booking sheet and are filled from the url_booked reply.
     */
    TextView tname, tnotes, tbookings;
    /**
     * Used for the last known location and for removing the callback. The updates themselves are
     * requested on a client fetched again inside getCurrentLocation.
     */
    private FusedLocationProviderClient client;
    /** The one registered location callback, replaced on each request and removed at destroy. */
    private LocationCallback locationCallback;
    SupportMapFragment mapFragment;
    BottomSheetDialog dialog5, bookingSheet;
    /**
     * 0 means the next poll reporting a booking will announce it. 1 means it has already been
     * announced. It is reset by a poll with booked 0 and by a completed booking.
     */
    int flag = 0;
    /**
     * When 1, each location fix turns on the my-location layer and moves the camera to the fix at
     * zoom 19. The bookings tab and the new-booking OK button set it to 0.
     */
    int live = 0;
    /**
     * Assigned in onMapReady. Every marker, camera, polyline and clear call goes through this
     * field, so those calls depend on the map having loaded first.
     */
    GoogleMap map;
    MarkerOptions booking;
    /**
     * Badge on the bookings menu item. Each poll sets its number to the bookingcount field of the
     * reply.
     */
    BadgeDrawable badgeDrawable;
    /**
     * place1 is the tech marker and place2 the customer marker. Confirm and getCustomerLocation
     * rebuild both, and their positions are the route's origin and destination.
     */
    MarkerOptions place1;
    MarkerOptions place2;
    /**
     * Holds the last polyline added by onTaskDone. map.clear() removes it from the map, but the
     * field keeps the reference.
     */
    Polyline currentPolyline;
    /**
     * Set to 1 when the bookings tab is opened, which stops a poll with booked 0 from clearing
     * the map. A successful Confirm sets it back to 0.
     */
    int flag_booking = 0;
    /**
     * tech_id is re-read from UserPrefs "user_id" before each request and sent as the "id"
     * parameter. name, mobile, notes and bookings come from the url_booked reply, and mobile feeds
     * the call and SMS buttons.
     */
    String tech_id,name,mobile,notes,bookings;
    /**
     * Created in onCreate. Every request in this class goes through it, so its callbacks are
     * delivered on the main thread.
     */
    private RequestQueue requestQueue;
    /**
     * Polled on every location fix with id, lat and lng. Each of the other endpoints is posted
     * with the id alone.
     */
    String url_booking = "https://backend.example/app/home/check_tech_booking";
    String url_booked = "https://backend.example/app/home/get_tech_booking";
    String url_route = "https://backend.example/app/home/check_route";
    String tech_confirm = "https://backend.example/app/home/tech_confirm";
    String tech_completed = "https://backend.example/app/home/tech_completed";
    String url_cancel = "https://backend.example/app/home/tech_cancel";
    String url_logout = "https://backend.example/app/home/logout";
    String url_booking_info = "https://backend.example/app/home/get_booking_info";
    String url_request = "https://backend.example/app/home/request_booking";


    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech);

        BottomNavigationView bottom = findViewById(R.id.bottommenu);
        // The selection is made before the listener is attached, so marking logout as selected at
        // start does not call Logout.
        bottom.setSelectedItemId(R.id.logout);
        bottom.setOnItemSelectedListener(navListener);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        assert mapFragment != null;
        mapFragment.getMapAsync(this);

        client = LocationServices.getFusedLocationProviderClient(this);
        // Keeps the display awake while this window is showing, so the map and its polling stay in
        // view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestQueue = Volley.newRequestQueue(this);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        supportMapFragment.getMapAsync(this);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_completed = findViewById(R.id.btn_completed);
        btn_balance = findViewById(R.id.btn_balance);



        // With fine location granted, polling starts at once. Otherwise both permissions are
        // requested under code 111, which onRequestPermissionsResult matches to start polling
        // after the user answers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//initialize task location
            getCurrentLocation();


        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 111);//request permission
        }

        // Confirm runs only on YES in a dialog that can't be dismissed by tapping outside. NO just
        // closes the dialog.
        btn_confirm.setOnClickListener(view -> {
            new AlertDialog.Builder(this)
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setMessage("You want to confirm this booking?")
                    .setPositiveButton("YES", (dialogInterface, p) -> {
                        Confirm();
                    }).setNegativeButton("NO", null)
                    .show();

        });

        // Delivered runs only on YES. Until then the booking stays in its accepted state.
        btn_completed.setOnClickListener(view -> {
            new AlertDialog.Builder(this)
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setMessage("This booking is complete?")
                    .setPositiveButton("YES", (dialogInterface, p) -> {
                        Delivered();
                    }).setNegativeButton("NO", null)
                    .show();
        });

        // getCurrentLocation removes any earlier callback before registering a new one, so calling
        // it again here still leaves one active callback. Without permission it returns
        // immediately.
        getCurrentLocation();


        //get booking count
        badgeDrawable = bottom.getOrCreateBadge(R.id.bookings);
        // The badge is visible from the start with 0 and takes the count from each poll reply.
        badgeDrawable.setVisible(true);
        badgeDrawable.setHorizontalOffset(-10);
        badgeDrawable.setVerticalOffset(-5);
        badgeDrawable.setHorizontalOffsetWithText(5);
        badgeDrawable.setVerticalOffsetWithText(5);
        badgeDrawable.setNumber(0);


        //notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "My Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("My Notification", name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            // getCurrentLocation starts the updates only if fine or coarse location was granted.
            getCurrentLocation();
        }
    }

    @SuppressLint("NonConstantResourceId")
    private final NavigationBarView.OnItemSelectedListener navListener = item -> {
        int itemId = item.getItemId();
        if (itemId == R.id.logout) {
            Logout();
        }
        if (itemId == R.id.logs) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("BookingPrefs", MODE_PRIVATE);
            String status = sharedPreferences.getString("booking_status", "");
            String accept = sharedPreferences.getString("booking_accepted", "");

            // "booked" is written by the poll when a booking arrives, and "accepted" is written by
            // Confirm. bookingSheet, call_customer and sms_customer are assigned only in the OK
            // handler of the new-booking alert, so a restarted screen shows the logs until then.
            // Call and SMS buttons are shown only after acceptance.
            if (status.equals("booked") && bookingSheet != null){//show booking details
                if (accept.equals("accepted")){

                    if (!isFinishing()) {
                    bookingSheet.show();
                    }
                    call_customer.setVisibility(View.VISIBLE);
                    sms_customer.setVisibility(View.VISIBLE);
                }else{


                    if (!isFinishing()) {
                        bookingSheet.show();
                    }

                }
            }else{//logs
                // Reached when no booking is stored or when this instance has not built the sheet
                // yet. CLEAR_TOP reuses an existing LogsActivity in the task by clearing the
                // activities above it.
                Intent intent = new Intent(this, LogsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }


        }
        if (itemId == R.id.profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        }
        if (itemId == R.id.bookings) {
            // flag_booking 1 keeps polls with booked 0 from clearing the map. live 0 stops the
            // camera from following fixes. The map is cleared before BookingActivity opens.
            flag_booking = 1;
            live = 0;
            map.clear();
            Intent intent = new Intent(this, BookingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        return true;
    };


    /**
     * Only the exact reply "logout" clears UserPrefs and opens the login screen. Any other reply
     * just dismisses the dialog. A network error dismisses the dialog and shows a toast.
     */
    private void Logout() {
        ProgressDialog progressDialog = new ProgressDialog(TechActivity.this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.show();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserPrefs", MODE_PRIVATE);

        // The id is read into the field here. getParams reads the field only when Volley sends the
        // request.
        tech_id = sharedPreferences.getString("user_id", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_logout, response -> {

            progressDialog.dismiss();

            if (response.equals("logout")) {
                // clear() removes every UserPrefs key, including user_id, so later requests send
                // an empty id until login stores a new one.
                sharedPreferences.edit().clear().apply();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", tech_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Posts tech_completed with the id. On the exact reply "success" it clears BookingPrefs and
     * DistancePrefs and the map, swaps Completed for the balance button, restarts this activity
     * with CLEAR_TOP and resets flag so the next booking is announced. Any other reply only
     * dismisses the progress dialog.
     */
    private void Delivered() {
        ProgressDialog progressDialog = new ProgressDialog(TechActivity.this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.show();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserPrefs", MODE_PRIVATE);
        tech_id = sharedPreferences.getString("user_id", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, tech_completed, response -> {

            progressDialog.dismiss();

            if (response.equals("success")) {
                SharedPreferences bookingPrefs = getSharedPreferences("BookingPrefs", MODE_PRIVATE);
                // Clearing BookingPrefs removes booking_status and booking_accepted. After that
                // the logs tab opens LogsActivity instead of the booking sheet.
                bookingPrefs.edit().clear().apply();

                SharedPreferences distancePrefs = getApplicationContext().getSharedPreferences("DistancePrefs", MODE_PRIVATE);
                distancePrefs.edit().clear().apply();

                map.clear();

                btn_completed.setVisibility(View.GONE);
                btn_balance.setVisibility(View.VISIBLE);


                Intent intent = new Intent(this, TechActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                flag = 0;


            }

        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", tech_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * booking_accepted is written before the request is sent, so it stays set even if the request
     * fails. The reply is expected as "status,techLat,techLng,custLat,custLng", for example
     * "success,14.5,121.0,14.6,121.1". Markers and the route are drawn whatever the status is.
     * A reply of fewer than five fields, such as "empty", draws nothing; the next poll resets the
     * screen.
     */
    public void Confirm() {


        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("BookingPrefs", MODE_PRIVATE);

        ProgressDialog progressDialog = new ProgressDialog(TechActivity.this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.show();

        SharedPreferences userPrefs = getApplicationContext().getSharedPreferences("UserPrefs", MODE_PRIVATE);
        tech_id = userPrefs.getString("user_id", "");



        // The map is cleared before the request is sent, so the old markers and route disappear
        // even when the request then fails.
        map.clear();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("booking_accepted", "accepted");
        editor.apply();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, tech_confirm, response -> {

            progressDialog.dismiss();

            String[] values = response.split(",");
            if (values.length < 5) {
                return;
            }
            String status = values[0];
            // parseDouble throws NumberFormatException inside this listener if any coordinate
            // field is not a number.
            double tech_lat = Double.parseDouble(values[1]);
            double tech_lng = Double.parseDouble(values[2]);
            double customer_lat = Double.parseDouble(values[3]);
            double customer_lng = Double.parseDouble(values[4]);

            // Only "success" swaps Confirm for Completed and resets flag_booking. Once
            // flag_booking is back to 0, a later poll with booked 0 clears the map again.
            if (status.equals("success")) {

                btn_confirm.setVisibility(View.GONE);
                btn_completed.setVisibility(View.VISIBLE);

                flag_booking = 0;

            }

            place1 = new MarkerOptions().position(new LatLng(tech_lat,tech_lng)).title("Tech").icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_bungkag));
            place2 = new MarkerOptions().position(new LatLng(customer_lat,customer_lng)).title("Customer").icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.map_marker_flag_icon));
            // The route request uses the two marker positions in driving mode. FetchURL is given
            // this activity, and the polyline is drawn only when onTaskDone is called.
            String url = getUrl(place1.getPosition(), place2.getPosition(), "driving");
            new FetchURL(TechActivity.this).execute(url, "driving");
            map.addMarker(place1);
            map.addMarker(place2);

            // Zoom 19 centres closely on the customer rather than fitting both points, unlike
            // getCustomerLocation.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(customer_lat, customer_lng), 19));
            // The marker click handler is attached only after Confirm draws the markers. Before
            // that, tapping a marker uses the map's default behaviour.
            map.setOnMarkerClickListener(TechActivity.this);


        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", tech_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Registers a high-accuracy location callback that fires about every 5 s and no faster than
     * every 3 s. It then reads the last known location once to centre the map. It returns without
     * doing either when neither fine nor coarse location is granted.
     */
    private void getCurrentLocation() {

        LocationRequest locationRequest = new LocationRequest();
        // The interval is in milliseconds: 5000 is the target gap between fixes and 3000 the
        // shortest gap accepted when fixes arrive sooner.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // Dropping the previous callback first keeps repeated calls, from onCreate and the
                // permission result, from stacking several polls per fix.
                if (locationCallback != null) {
                    client.removeLocationUpdates(locationCallback);
                }
                locationCallback = new LocationCallback() {
                    @SuppressLint({"RestrictedApi", "SuspiciousIndentation"})
                    @Override
                    public void onLocationResult(@NonNull LocationResult locationResult) {
                        super.onLocationResult(locationResult);


                        SharedPreferences userPrefs = getApplicationContext().getSharedPreferences("UserPrefs", MODE_PRIVATE);
                        // Re-read on every fix, so a login or logout that changes user_id is
                        // picked up by the next poll.
                        tech_id = userPrefs.getString("user_id", "");

                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LocationPrefs", MODE_PRIVATE);

                        // A result with no locations stores nothing and sends no poll.
                        if (!locationResult.getLocations().isEmpty()) {


                            //get updated gps location
                            int latestlocIndex = locationResult.getLocations().size() - 1;
                            double latitude = locationResult.getLocations().get(latestlocIndex).getLatitude();
                            double longitude = locationResult.getLocations().get(latestlocIndex).getLongitude();

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Stored as strings under "lat" and "lng" in LocationPrefs. The
                            // last-known-location block below writes the same keys.
                            editor.putString("lat", String.valueOf(latitude));
                            editor.putString("lng", String.valueOf(longitude));
                            editor.apply();

                            Log.d("====Location Update", latitude + ", " + longitude);

                            if (live == 1) {
                                map.setMyLocationEnabled(true);
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 19));
                            }



                            // One request per fix. The listener updates the badge, the account
                            // state, the balance text and the booking state from the reply.
                            StringRequest request2 = new StringRequest(Request.Method.POST, url_booking, new Response.Listener<String>() {
                                @SuppressLint({"RestrictedApi", "SetTextI18n"})
                                @Override
                                public void onResponse(String response) {

                                    // The reply is four integers,
                                    // "booked,balance,bookingcount,active". For example,
                                    // "1,250,3,1" gives a badge of 3, a button reading "₱250.00",
                                    // and a new-booking announcement if flag is 0. Fewer than four
                                    // fields, or a non-integer field, throws inside this listener.
                                    String[] values = response.split(",");
                                    final int booked = Integer.parseInt(values[0]);
                                    final int balance = Integer.parseInt(values[1]);
                                    final int bookingcount = Integer.parseInt(values[2]);
                                    final int active = Integer.parseInt(values[3]);

                                    badgeDrawable.setNumber(bookingcount);

                                    // An inactive account clears UserPrefs, opens the login
                                    // screen and closes this one, which ends its polls.
                                    if (active == 0) {
                                        userPrefs.edit().clear().apply();
                                        Intent intent = new Intent(TechActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }

                                    // The threshold is inclusive. A balance of 10 shows the fixed
                                    // reload prompt, and 11 shows "₱11.00".
                                    if (balance <= 10) {
                                        btn_balance.setText("Reload na ki!");
                                    } else {
                                        btn_balance.setText("\u20b1" + balance + ".00");
                                    }


                                    // A booking is announced only when flag is 0. flag is set to 1
                                    // at the end of this block, so later polls that still report
                                    // booked > 0 do not notify or alert again.
                                    if (booked > 0 && flag == 0) {

                                        // The balance button gives way to Confirm while a booking
                                        // is pending. A later poll with booked 0 swaps them back.
                                        btn_balance.setVisibility(View.GONE);
                                        btn_confirm.setVisibility(View.VISIBLE);

                                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("BookingPrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // The logs tab reads this status to decide between the
                                        // booking sheet and LogsActivity.
                                        editor.putString("booking_status", "booked");
                                        editor.apply();

                                        // Fetches both coordinates and draws the markers, route
                                        // and camera bounds before the user presses OK on the
                                        // alert.
                                        getCustomerLocation();


                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(TechActivity.this, "My Notification")
                                                .setSmallIcon(R.drawable.ic_baseline_books_24)
                                                .setContentTitle("New Booking")
                                                .setContentText("You have new booking received!")
                                                .setOnlyAlertOnce(true)
                                                .setAutoCancel(true);

                                        // Tapping the notification reopens this activity with
                                        // CLEAR_TOP. FLAG_IMMUTABLE is required for PendingIntents
                                        // on API 31 and up.
                                        Intent intent = new Intent(TechActivity.this, TechActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        builder.setContentIntent(PendingIntent.getActivity(TechActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(TechActivity.this);
                                        // Using the fixed id 1 makes each new booking notification
                                        // replace the previous one. Because setOnlyAlertOnce is
                                        // set, a replacement does not sound again.
                                        notificationManager.notify(1, builder.build());


                                        // The alert is skipped while the activity is finishing, so
                                        // it isn't shown on a closing window. flag is still set to
                                        // 1 below either way.
                                        if (!isFinishing()) {
                                            new AlertDialog.Builder(TechActivity.this)
                                                    .setTitle("Alert!")
                                                    .setMessage("New booking received. Congrats and good luck!")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK", (dialog, which) -> {

                                                        // Stops the camera from following each fix, so it
                                                        // stays on the booking view.
                                                        live = 0;

                                                        // A new sheet is built on each OK press and replaces
                                                        // the field. The logs tab later reshows whichever
                                                        // sheet was built last.
                                                        bookingSheet = new BottomSheetDialog(TechActivity.this);
                                                        @SuppressLint("InflateParams") View sheetView = LayoutInflater.from(TechActivity.this).inflate(R.layout.tech_booked, null);
                                                        bookingSheet.setContentView(sheetView);
                                                        bookingSheet.setCanceledOnTouchOutside(false);
                                                        bookingSheet.show();


                                                        tname = bookingSheet.findViewById(R.id.cname);
                                                        tnotes = bookingSheet.findViewById(R.id.cs_note);
                                                        tbookings = bookingSheet.findViewById(R.id.bookings);
                                                        tech_cancel = bookingSheet.findViewById(R.id.tech_cancel);
                                                        call_customer = bookingSheet.findViewById(R.id.call);
                                                        sms_customer = bookingSheet.findViewById(R.id.sms);

                                                        // requireNonNull throws if the sheet layout has no
                                                        // tech_cancel view. The click asks for a second
                                                        // confirmation before cancelling.
                                                        Objects.requireNonNull(tech_cancel).setOnClickListener(view1 -> {

                                                            new AlertDialog.Builder(TechActivity.this)
                                                                    .setTitle("Alert!")
                                                                    .setMessage("You want to cancel this booking?")
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("YES", (dialog22, which1) -> {
                                                                        // Cancel only queues its request. The restart below
                                                                        // happens at once, before the cancel reply arrives.
                                                                        Cancel();
                                                                        Intent intent1 = new Intent(getApplicationContext(), TechActivity.class);
                                                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent1);
                                                                    }).setNegativeButton("CANCEL", (dialog23, which2) -> {

                                                            }).show();
                                                        });

                                                        // The reply is "empty", which restarts this
                                                        // activity, or "name,mobile,notes,bookings". For
                                                        // example "A,123,note,2" gives name "A", mobile
                                                        // "123", notes "note" and bookings "2". The split is
                                                        // on every comma, so each field must be comma-free
                                                        // to land in its slot.
                                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_booked, response2 -> {

                                                            if (response2.equals("empty")) {
                                                                Intent intent1 = new Intent(TechActivity.this, TechActivity.class);
                                                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent1);
                                                            } else {
                                                                String[] values1 = response2.split(",");
                                                                name = values1[0];
                                                                mobile = values1[1];
                                                                notes = values1[2];
                                                                bookings = values1[3];

                                                                tnotes.setText(notes);
                                                                tbookings.setText(bookings);
                                                                tname.setText(name);

                                                            }

                                                        }, error -> Toast.makeText(TechActivity.this, "Stabilizing Network", Toast.LENGTH_SHORT).show()) {
                                                            @Override
                                                            protected Map<String, String> getParams() {
                                                                Map<String, String> map = new HashMap<>();
                                                                map.put("id", tech_id);
                                                                return map;
                                                            }
                                                        };

                                                        if (requestQueue != null) {
                                                            requestQueue = Volley.newRequestQueue(TechActivity.this);
                                                            requestQueue.add(stringRequest);
                                                        }


                                                        // ACTION_DIAL opens the dialer with the number
                                                        // filled in and doesn't place the call, so no call
                                                        // permission is involved. mobile is read when the
                                                        // button is clicked.
                                                        call_customer.setOnClickListener(view1 -> {
                                                            Intent intent1 = new Intent(Intent.ACTION_DIAL);
                                                            intent1.setData(Uri.parse("tel:" + mobile));
                                                            startActivity(intent1);
                                                        });

                                                        sms_customer.setOnClickListener(view1 -> {
                                                            // fromParts encodes the number itself, so characters
                                                            // such as '+' survive in the sms URI.
                                                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mobile, null));
                                                            startActivity(smsIntent);
                                                        });


                                                    })
                                                    .show();
                                        }


                                        // Set after the announcement, so later polls with booked
                                        // above 0 skip the whole block until a booked 0 or
                                        // Delivered resets it.
                                        flag = 1;
                                    }

                                    // booked 0 resets flag, so the next booking is announced
                                    // again. The map is left alone while flag_booking is 1.
                                    if (booked == 0) {
                                        flag = 0;
                                        if (flag_booking == 0) {
                                            map.clear();
                                        }

                                        // Confirm is hidden and the balance button returns
                                        // whenever no booking is reported, whatever the value of
                                        // flag_booking.
                                        btn_confirm.setVisibility(View.GONE);
                                        btn_balance.setVisibility(View.VISIBLE);

                                    }


                                }
                            }, error -> Toast.makeText(TechActivity.this, "Stabilizing Network", Toast.LENGTH_SHORT).show()) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("id", tech_id);
                                    map.put("lat", String.valueOf(latitude));
                                    map.put("lng", String.valueOf(longitude));
                                    return map;
                                }
                            };

                            // Caching is turned off so every poll reaches the server with the
                            // current position.
                            request2.setShouldCache(false);
                            // Each attempt waits 5000 ms and up to 20 retries follow a failure.
                            // The timeout grows by the default backoff multiplier on each retry.
                            request2.setRetryPolicy(new DefaultRetryPolicy(
                                    5000,
                                    20,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(request2);
                        }
                    }
                };
                // Updates are delivered on the main looper, so the callback and the Volley
                // listeners it starts can touch views and the map directly.
                LocationServices.getFusedLocationProviderClient(TechActivity.this).requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            } else {
                return;
            }
        } else {//no location permission
            return;
        }


        //current location task
        @SuppressLint("MissingPermission") Task<Location> task = client.getLastLocation();
        task.addOnSuccessListener(location -> {
            if (location != null) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LocationPrefs", MODE_PRIVATE);
                // Waiting for the map again ensures the camera move and the my-location layer run
                // only after the map exists.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(@NonNull GoogleMap googleMap) {

                        //Initialize lat lng
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                        map.setMyLocationEnabled(true);
                        map.getUiSettings().setMyLocationButtonEnabled(true);

                        //Zoom map
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("lat", String.valueOf(location.getLatitude()));
                        editor.putString("lng", String.valueOf(location.getLongitude()));
                        editor.apply();
                    }
                });
            }
        });
    }

    /**
     * Posts url_cancel with the id and shows no progress dialog. On the exact reply "success" it
     * clears BookingPrefs and restarts this activity. Any other reply is ignored, and a network
     * error shows a toast.
     */
    private void Cancel() {
        SharedPreferences userPrefs = getApplicationContext().getSharedPreferences("UserPrefs", MODE_PRIVATE);
        tech_id = userPrefs.getString("user_id", "");

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("BookingPrefs", MODE_PRIVATE);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_cancel, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equals("success")) {
                    sharedPreferences.edit().clear().apply();
                    Intent intent = new Intent(TechActivity.this, TechActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }, error -> {
            Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", tech_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * The reply is "empty", or four fields with no status: "techLat,techLng,custLat,custLng". Note
     * this differs from Confirm, which has five fields with a leading status. "empty" restarts
     * this activity.
     */
    private void getCustomerLocation() {
        SharedPreferences userPrefs = getApplicationContext().getSharedPreferences("UserPrefs", MODE_PRIVATE);
        tech_id = userPrefs.getString("user_id", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_route, response -> {

            if (response.equals("empty")) {
                Intent intent1 = new Intent(getApplicationContext(), TechActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);

            } else {
                // parseDouble throws on a non-numeric field, and a reply with fewer than four
                // fields throws ArrayIndexOutOfBoundsException inside this listener.
                String[] values = response.split(",");
                double tech_lat = Double.parseDouble(values[0]);
                double tech_lng = Double.parseDouble(values[1]);
                double customer_lat = Double.parseDouble(values[2]);
                double customer_lng = Double.parseDouble(values[3]);

                place1 = new MarkerOptions().position(new LatLng(tech_lat,tech_lng)).title("Tech").icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.ic_bungkag));
                place2 = new MarkerOptions().position(new LatLng(customer_lat,customer_lng)).title("Customer").icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.map_marker_flag_icon));

                String url = getUrl(place1.getPosition(), place2.getPosition(), "driving");
                new FetchURL(TechActivity.this).execute(url, "driving");
                map.addMarker(place1);
                map.addMarker(place2);



                // The bounds cover both points. For example, tech (14.5,121.0) and customer
                // (14.6,121.1) give a southwest corner of (14.5,121.0) and a northeast corner of
                // (14.6,121.1), framed with 100 px of padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(place1.getPosition());
                builder.include(place2.getPosition());
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            }


        }, error -> {
            Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", tech_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }


    /**
     * Builds a directions request from the two points, the mode and the map_key string resource.
     * For example, (14.5,121.0) to (14.6,121.1) gives
     * "origin=14.5,121.0&destination=14.6,121.1&mode=driving" followed by the key.
     */
    private String getUrl(LatLng origin, LatLng dest, String directionMode) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        // Mode
        String mode = "mode=" + directionMode;

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + mode;

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/json?" + parameters + "&key=" + getString(R.string.map_key);
    }


    @Override
    public void onTaskDone(Object... values) {
        // values[0] is cast to PolylineOptions, so any other type there throws ClassCastException.
        // The polyline is added on top of whatever the map already shows.
        currentPolyline = map.addPolyline((PolylineOptions) values[0]);
    }


    /**
     * Maps marker icons take bitmaps, so the vector is drawn onto an ARGB_8888 bitmap at its
     * intrinsic size in pixels. setBounds must match that size, or the drawing would be clipped or
     * would not fill the bitmap.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        assert vectorDrawable != null;
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.hideInfoWindow();
        String title = marker.getTitle();
        String coordinate = String.valueOf(marker.getPosition());

        String coordinate2 = coordinate.replaceFirst(".$", "");
        String[] tokens = coordinate2.split("\\(");

        if (Objects.equals(title, "Customer")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The view intent is marked browsable, so a maps app or a browser can open the query
            // at the customer's coordinates.
            intent.setData(Uri.parse("http://maps.google.com/maps?q=" + tokens[1]));//help to navigate
            startActivity(intent);

        }

        return true;
    }
}
