/*
 * Starts the app: onCreate fills the static device fields that request builders read, loads the
 * served-city map from assets, sets up the image loader and login, registers for network location,
 * and shows the stored city. Location is registered at once when coarse location is already
 * allowed, otherwise after the user grants it. The city chooser is started for a result on first
 * run or on a tap, and onActivityResult refreshes the label from the store when it returns.
 */
package com.sydenex.sjtravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel.util.FileHandler;
import com.sydenex.sjtravel.view.LocationService;
import com.sydenex.sjtravel_japan.R;
import com.sydenex.sjtravelmodel.Login;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: sets the device fields that every request carries, loads the served cities and
 * shows the chosen city, opening the city chooser when none is stored or the city is tapped.
 */
public class MainActivity extends Activity {
    /**
     * Static so request builders such as City.sendPostCityList can read them without a context;
     * all three stay null until onCreate runs, and Version and ChannelName stay null when the
     * package lookup fails.
     */
    public static String DeviceId, Version, ChannelName;
    /** The cities this app serves, from assets/city_index.json, keyed by Chinese name. */
    public static HashMap<String, JSONObject> city_index = new HashMap<String, JSONObject>();
    private TextView cityView;

    /**
     * True only for names loaded by loadCityIndex, so every city answers false until onCreate has
     * run; names must match the asset's keys exactly.
     */
    public static boolean CityCheck(String city) {
        return city_index.containsKey(city);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageManager packageManager = getPackageManager();
            Version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            ChannelName = packageManager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs on every onCreate, but the map is static, so put just overwrites names already
        // present. A parse failure partway through leaves the entries added before it.
        loadCityIndex();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        Login.getLogin().initLogin(this);
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            registerLocation();
        } else {
            requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
        }

        cityView = (TextView) findViewById(R.id.city);
        cityView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });
        // getData yields "" when nothing is stored, so a first run opens the chooser at once
        // instead of showing an empty label.
        String city = DingdingData.getData("city", this);
        if (city.equals("")) {
            chooseCity();
        } else {
            cityView.setText(city);
        }
    }

    private void loadCityIndex() {
        try {
            JSONObject index = new JSONObject(FileHandler.read(getAssets().open("city_index.json")));
            Iterator<String> names = index.keys();
            while (names.hasNext()) {
                String name = names.next();
                city_index.put(name, index.getJSONObject(name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Network provider, at most one update per 60000 ms and only after 100 m of movement. Each
        // call registers a new listener, but LocationService keeps its fix in static fields, so
        // every listener updates the same values.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100,
                new LocationService());
    }

    /** Without the permission the app runs on with no location fix. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was interrupted, hence the length check before
        // reading element 0.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerLocation();
        }
    }

    private void chooseCity() {
        startActivityForResult(new Intent(this, CityChooseActivity.class), ActionCode.ACTION_CHOOSE_CITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo's SSO answer comes back here.
        Login.getLogin().setSinaCallBack(requestCode, resultCode, data);
        // Tests the result code, not the request code, so the chooser must finish with
        // ACTION_CHOOSE_CITY as its result. The label is then re-read from the stored "city" value
        // rather than from the returned intent.
        if (resultCode == ActionCode.ACTION_CHOOSE_CITY) {
            cityView.setText(DingdingData.getData("city", this));
        }
    }
}
