/*
 * Login screen that also hosts account registration. Login checks the mobile and password fields
 * and posts them, together with the app's version code, through a Volley queue. It splits the
 * comma-separated reply into id, type, verified flag and version, stores these in "UserPrefs", and
 * then opens TechActivity or MainActivity or shows a dialog. Register first asks for Customer or
 * Geek; Geek then picks a service from a list. Both paths open the same bottom-sheet form, whose
 * submit copies the inputs into the str_ fields. getParams reads those fields when Volley builds
 * the POST body.
 */
package com.meltato.Geeku;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {
    /**
     * The user_ fields are rebound to new views each time a registration sheet opens, so they
     * always refer to the most recent sheet.
     */
    EditText ed_mobile, ed_password,user_mobile,user_name,user_city,user_password,fb_profile;
    CheckBox show_password;
    Button login_btn;
    /**
     * The str_ fields carry form values from a submit click to the getParams override of the
     * request that click queues.
     */
    String mobile, password, str_id, str_type, str_verified,
            str_version, str_versioncode,str_name,str_city,str_mobile,str_password,str_redeem,str_profile,str_rides,str_rtype;
    SharedPreferences userPrefs, namePrefs;
    /**
     * Sent with each login and compared to the server's reported version. A server value above
     * this clears the stored session.
     */
    int versionCode = 8;
    String url = "https://portal.example/app/home/login";
    String url_registration = "https://portal.example/app/home/register";
    /**
     * Created in onCreate and shared by Login and both registration paths, so those paths must run
     * only after onCreate.
     */
    private RequestQueue requestQueue;
    BottomSheetDialog registrationSheet;
TextView user_type;
Button submit;
String check_type;
    /**
     * Matches services[0], the item preselected in the chooser, so pressing Go without tapping an
     * item registers "AC/Air Conditioner".
     */
    String selectedService = "AC/Air Conditioner";
    /**
     * Either "Customer" or a service name. It is copied into str_rtype on submit and sent as the
     * "type" parameter.
     */
    String type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(this);
        ed_mobile = findViewById(R.id.mobile);
        ed_password = findViewById(R.id.password);
        login_btn = findViewById(R.id.login_btn);
        show_password = findViewById(R.id.show_password);
        // Checked shows the password as plain text; unchecked masks it again.
        show_password.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ed_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        login_btn.setOnClickListener(v -> Login());

        ImageView icon = findViewById(R.id.facebook);
        // Opens an external page with an implicit view intent that a browser can handle.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://facebook.com/examplepage"));
                startActivity(intent);
            }
        });

    }

    /**
     * The View parameter is not used. The dialog cannot be cancelled, so the user must choose one
     * of the two buttons.
     */
    public void Register(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Alert!")
                .setMessage("Choose your account.")
                .setCancelable(false)
                .setPositiveButton("Customer", (dialogInterface, i) -> {
                    type="Customer";
                    // Each choice builds a new sheet and inflates a new form, so values typed into
                    // an earlier sheet are not carried over.
                    registrationSheet = new BottomSheetDialog(this);
                    // inflate a layout on it
                    View bottomSheet = LayoutInflater.from(this).inflate(R.layout.user_registration, null);

                    // pass layout to bottom sheet
                    registrationSheet.setContentView(bottomSheet);

                    // Lets the sheet expand to the full height of the form instead of stopping at
                    // an intermediate height.
                    registrationSheet.getBehavior().setFitToContents(true);
                    // show bottom sheet
                    registrationSheet.show();
                    // Views are looked up on the sheet after its content is set. Only user_type is
                    // null-checked; a missing submit or input view would fail when first used.
                    user_type = registrationSheet.findViewById(R.id.user_type);
                    submit = registrationSheet.findViewById(R.id.submit);
                    user_mobile = registrationSheet.findViewById(R.id.mobile);
                    user_name= registrationSheet.findViewById(R.id.reg_name);
                    user_city= registrationSheet.findViewById(R.id.reg_city);
                    user_password= registrationSheet.findViewById(R.id.password);

                    Objects.requireNonNull(user_type).setText("Customer Registration");


                    // The click handler reads the fields at click time, so the latest text is what
                    // gets sent.
                    submit.setOnClickListener(view1 -> {
                        str_name = user_name.getText().toString();
                        str_city = user_city.getText().toString();
                        str_mobile = user_mobile.getText().toString();
                        str_password = user_password.getText().toString();
                        str_rtype = type;

                        // Only emptiness is checked and nothing is trimmed, so a field of spaces
                        // passes, unlike in Login.
                        if(str_name.isEmpty() || str_mobile.isEmpty() || str_password.isEmpty() || str_city.isEmpty()) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Alert!")
                                    .setMessage("Please complete all necessary fields")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", (dialogInterface2, i2) -> {
                                    })
                                    .show();
                        } else {
                        ProgressDialog pd = new ProgressDialog(this);
                        pd.setMessage("Please Wait..");
                        pd.show();
                        // Volley sends the map from getParams below as form-encoded POST data.
                        StringRequest request = new StringRequest(Request.Method.POST, url_registration,
                                response -> {
                                    // The body must be a plain integer. For example, "5" shows the
                                    // welcome dialog, while "1" or "0" shows the
                                    // already-registered message.
                                    if (Integer.parseInt(response) > 1) {
                                        pd.dismiss();
                                        new AlertDialog.Builder(this)
                                                .setTitle("Alert!")
                                                .setMessage("Welcome to Geeku and good luck to your jobs! Enjoy working with us.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", (dialogInterface2, i2) -> startActivity(new Intent(getApplicationContext(), LoginActivity.class)))
                                                .show();


                                    } else {
                                        pd.dismiss();
                                        new AlertDialog.Builder(this)
                                                .setTitle("Alert!")
                                                .setMessage("Already registered. Try to login now.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", (dialogInterface2, i2) -> {

                                                })
                                                .show();

                                    }

                                },
                                error -> {
                                    // On a network or server error the progress dialog is closed
                                    // and only a toast is shown; the sheet stays open for another
                                    // try.
                                    pd.dismiss();
                                    Toast.makeText(this, "Offline Mode", Toast.LENGTH_SHORT).show();
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> paramV = new HashMap<>();
                                paramV.put("name", str_name);
                                paramV.put("mobile", str_mobile);
                                paramV.put("type", str_rtype);
                                paramV.put("city", str_city);
                                paramV.put("password", str_password);
                                return paramV;
                            }
                        };
                        requestQueue.add(request);
                    }});

                        })
                .setNegativeButton("Geek", (dialogInterface, i) -> {
                    // Offered as single-choice items with index 0 preselected, matching the
                    // default of selectedService.
                    final String[] services = new String[]{"AC/Air Conditioner","TV","PC/Laptop","Refrigerator","Washing Machine","Motorcycle","Car"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Choose your account");
                    builder.setSingleChoiceItems(services, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Tapping an item only records it; nothing is committed until Go is
                            // pressed.
                            selectedService = services[i];
                        }
                    });
                    builder.setPositiveButton("Go", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The anonymous listener classes below use LoginActivity.this, because
                            // this would refer to the listener object.
                            type = selectedService;
                            registrationSheet = new BottomSheetDialog(LoginActivity.this);
                            // inflate a layout on it
                            View bottomSheet = LayoutInflater.from(LoginActivity.this).inflate(R.layout.user_registration, null);

                            // pass layout to bottom sheet
                            registrationSheet.setContentView(bottomSheet);

                            registrationSheet.getBehavior().setFitToContents(true);
                            // show bottom sheet
                            registrationSheet.show();
                            user_type = registrationSheet.findViewById(R.id.user_type);
                            submit = registrationSheet.findViewById(R.id.submit);
                            user_mobile = registrationSheet.findViewById(R.id.mobile);
                            user_name= registrationSheet.findViewById(R.id.reg_name);
                            user_city= registrationSheet.findViewById(R.id.reg_city);
                            user_password= registrationSheet.findViewById(R.id.password);

                            // Same form and request as the Customer path; only the header text and
                            // the type value differ.
                            Objects.requireNonNull(user_type).setText("Geek Registration");


                            submit.setOnClickListener(view1 -> {
                                str_name = user_name.getText().toString();
                                str_city = user_city.getText().toString();
                                str_mobile = user_mobile.getText().toString();
                                str_password = user_password.getText().toString();
                                str_rtype = type;

                                if(str_name.isEmpty() || str_mobile.isEmpty() || str_password.isEmpty() || str_city.isEmpty()) {
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Alert!")
                                            .setMessage("Please complete all necessary fields")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", (dialogInterface2, i2) -> {
                                            })
                                            .show();
                                } else {
                                    ProgressDialog pd = new ProgressDialog(LoginActivity.this);
                                    pd.setMessage("Please Wait..");
                                    pd.show();
                                    StringRequest request = new StringRequest(Request.Method.POST, url_registration,
                                            response -> {
                                                // Same reply rule as the Customer path: an integer
                                                // above 1 means the account was created.
                                                if (Integer.parseInt(response) > 1) {
                                                    pd.dismiss();
                                                    new AlertDialog.Builder(LoginActivity.this)
                                                            .setTitle("Alert!")
                                                            .setMessage("Welcome to Geeku and good luck to your jobs! Enjoy working with us.")
                                                            .setCancelable(false)
                                                            .setPositiveButton("OK", (dialogInterface2, i2) -> startActivity(new Intent(getApplicationContext(), LoginActivity.class)))
                                                            .show();


                                                } else {
                                                    pd.dismiss();
                                                    new AlertDialog.Builder(LoginActivity.this)
                                                            .setTitle("Alert!")
                                                            .setMessage("Already registered. Try to login now.")
                                                            .setCancelable(false)
                                                            .setPositiveButton("OK", (dialogInterface, i) -> {

                                                            })
                                                            .show();

                                                }

                                            },
                                            error -> {
                                                pd.dismiss();
                                                Toast.makeText(LoginActivity.this, "Offline Mode", Toast.LENGTH_SHORT).show();
                                            }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> paramV = new HashMap<>();
                                            paramV.put("name", str_name);
                                            paramV.put("mobile", str_mobile);
                                            paramV.put("type", str_rtype);
                                            paramV.put("city", str_city);
                                            paramV.put("password", str_password);
                                            return paramV;
                                        }
                                    };
                                    requestQueue.add(request);
                                }});

                        }
                    });

                    // Cancel closes the chooser without opening a form, and type keeps its
                    // previous value.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                })
                .show();
    }


    /**
     * Makes no request until both fields are non-empty; the checks use untrimmed text.
     */
    public void Login() {
        if (ed_mobile.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Mobile", Toast.LENGTH_SHORT).show();
        } else if (ed_password.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
        } else {

            userPrefs = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            namePrefs = getSharedPreferences("NamePrefs", Context.MODE_PRIVATE);
            // Values are trimmed and stored in fields, because getParams reads them later. A field
            // of only spaces passes the check above and is sent empty.
            mobile = ed_mobile.getText().toString().trim();
            password = ed_password.getText().toString().trim();
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Please Wait..");
            pd.show();

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {

                        // The literal reply "empty" means no matching account. The progress dialog
                        // closes only when OK is pressed.
                        if (response.equals("empty")) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Alert!")
                                    .setMessage("You already have an account? Maybe check your mobile and password again. Thank you")
                                    .setPositiveButton("OK", (dialogInterface, i) -> {
                                        pd.dismiss();
                                    })
                                    .show();


                        } else {
                            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                            // response format: id,type,verified,version
                            String[] receivedData = response.split(",");
                            int user_id = Integer.parseInt(receivedData[0]);
                            int user_type = Integer.parseInt(receivedData[1]);

                            int user_verified = Integer.parseInt(receivedData[2]);
                            int user_version = Integer.parseInt(receivedData[3]);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            str_id = String.valueOf(user_id);
                            str_type = String.valueOf(user_type);
                            str_verified = String.valueOf(user_verified);
                            str_version = String.valueOf(user_version);
                            str_versioncode = String.valueOf(versionCode);

                            // The values are saved before the checks below, and the branches that
                            // reject the login clear them again.
                            editor.putString("user_id", str_id);
                            editor.putString("user_type", str_type);
                            editor.putString("user_verified", str_verified);

                            editor.putString("version", str_version);
                            editor.putString("version_code", str_versioncode);

                            editor.apply();

                            // The version check comes first and overrides everything else. For
                            // example, a server version of 9 against versionCode 8 clears the
                            // preferences and shows the reinstall message.
                            if (user_version > versionCode) {
                                sharedPref.edit().clear().apply();
                                new AlertDialog.Builder(this)
                                        .setTitle("Alert!")
                                        .setMessage("Uninstall your app and install again in Play Store. Thank you")
                                        .setPositiveButton("OK", (dialogInterface, i) -> {
                                            pd.dismiss();
                                        })
                                        .show();
                            } else if (user_type > 0 && user_verified == 1) {
                                pd.dismiss();
                                startActivity(new Intent(getApplicationContext(), TechActivity.class));
                            } else if (user_type == 0 && user_verified == 1) {
                                pd.dismiss();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            } else {
                                sharedPref.edit().clear().apply();
                                new AlertDialog.Builder(this)
                                        .setTitle("Alert!")
                                        .setMessage("Your account is still under review. Just check it again later. Thank you.")
                                        .setPositiveButton("OK", (dialogInterface, i) -> {
                                            pd.dismiss();
                                        })
                                        .show();
                            }

                        }
                    },
                    error -> {
                        pd.dismiss();
                        Toast.makeText(this, "Stabilizing Network", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> paramV = new HashMap<>();

                    paramV.put("mobile", mobile);
                    paramV.put("password", password);
                    paramV.put("version", String.valueOf(versionCode));
                    return paramV;
                }
            };
            requestQueue.add(request);
        }
    }
}
