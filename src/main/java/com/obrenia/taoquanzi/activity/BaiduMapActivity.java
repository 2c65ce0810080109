/*
 * Shows a location. When started with "latitude", "longitude" and "address" extras it displays
 * them. When both coordinates are missing or 0 it takes the newest last-known fix from the enabled
 * providers, reverse-geocodes it and shows a Send button. onClick returns those same three extras
 * with RESULT_OK only for Send; back simply finishes.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrenia.common.ui.activity.BaseActivity;
import com.obrenia.taoquanzi.R;

import java.util.List;
import java.util.Locale;

/**
 * 位置：带 "latitude"、"longitude"、"address" 打开时显示收到的位置；不带时取本机最近的位置，
 * 点"发送"把它交回聊天页（同样三个 extra）。此处不用地图库，只显示地址与经纬度。
 */
public class BaiduMapActivity extends BaseActivity implements View.OnClickListener {

	private double latitude;
	private double longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		findViewById(R.id.back).setOnClickListener(this);
		Intent intent = getIntent();
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		address = intent.getStringExtra("address");
		// A received location at exactly 0,0 cannot be told apart from no location, so it is
		// handled as "show my own position".
		if (latitude == 0 && longitude == 0) {
			Location location = getLastLocation();
			if (location == null) {
				((TextView) findViewById(R.id.address)).setText("无法获取到您的位置信息");
				// Returning here leaves the Send button hidden and the coordinate line unset, so
				// nothing can be sent.
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			address = getAddress(latitude, longitude);
			View send = findViewById(R.id.btn_send);
			send.setVisibility(View.VISIBLE);
			send.setOnClickListener(this);
		}
		((TextView) findViewById(R.id.address)).setText(address);
		((TextView) findViewById(R.id.coordinate)).setText(
				String.format(Locale.CHINA, "纬度 %.6f，经度 %.6f", latitude, longitude));
	}

	private Location getLastLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// getProviders(true) lists only the enabled providers, and the fix with the largest
			// getTime wins: fixes at times 100 and 250 give the one at 250.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// If permission is missing, the loop stops and whatever best was found so far is
			// returned, which may be null.
			e.printStackTrace();
		}
		return best;
	}

	/**
	 * 地址取自系统的地理编码；取不到时以经纬度代替
	 */
	private String getAddress(double latitude, double longitude) {
		try {
			List<Address> list = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
			if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
				return list.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Used when geocoding fails or yields no line; 31.2, 121.5 becomes "31.200000,121.500000".
		return String.format(Locale.CHINA, "%.6f,%.6f", latitude, longitude);
	}

	@Override
	public void onClick(View v) {
		// The back button also arrives here; only Send sets RESULT_OK with the extras, and every
		// click finishes the screen.
		if (v.getId() == R.id.btn_send) {
			setResult(RESULT_OK, new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude)
					.putExtra("address", address));
		}
		finish();
	}
}
