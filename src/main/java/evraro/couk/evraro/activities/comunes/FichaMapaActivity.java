/*
 * Shows one location on a map, chosen by the "type" extra: "emp" reads an Empresa and "pre" reads
 * a Precio from the intent. The same two-way choice on type is repeated in onCreate, in both touch
 * handlers and in the marker setup. onCreate sends an analytics event, then passes lifecycle calls
 * to the MapView and requests the GoogleMap asynchronously. The map callback inflates a custom
 * info window and wires its button and panel to open a geo: intent. It then adds a single marker
 * whose snippet is an address from the coordinates, opens its info window and animates the camera
 * to it. The empresa/precio fields and info-window views are set in onCreate and read later by
 * these callbacks.
 */
package evraro.couk.evraro.activities.comunes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.MapWrapperLayout;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.listeners.OnInfoWindowElemTouchListener;

public class FichaMapaActivity extends Activity implements
		OnMapReadyCallback {

	/**
	 * Embedded map; it only works while this activity passes its lifecycle calls on, which the
	 * overrides below do.
	 */
	private MapView mMapView;
	private LinearLayout infoMap;
	/**
	 * Assigned inside the async map callback, so it stays null until that callback has run.
	 */
	private GoogleMap googleMap;
	/**
	 * Only one of empresa and precio is filled, matching the value of type.
	 */
	private Empresa empresa;
	private Precio precio;
	private ViewGroup infoWindow;
	private TextView infoTitle;
	private TextView infoSnippet;
	private Button infoButton;
	/**
	 * Kept as a field so getInfoContents can hand it whichever marker is being shown.
	 */
	private OnInfoWindowElemTouchListener infoButtonListener;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ficha_mapa_layout);

		// The caller must supply this extra, because equals is called on it directly.
		type = getIntent().getStringExtra("type");

		if (type.equals("emp")) {

			empresa = (Empresa) getIntent().getParcelableExtra("empresa");

			// Mandar GOOGLE ANALYTICS
			Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
			mTracker.setScreenName("EmpresaMapa");
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Empresa")
					.setAction("Main")
					.setLabel(empresa.getNombre())
					.build());

		} else if (type.equals("pre")) {

			precio = (Precio) getIntent().getParcelableExtra("precio");

			// Mandar GOOGLE ANALYTICS
			Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
			mTracker.setScreenName("OfertaMapa");
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Oferta")
					.setAction("Main")
					.setLabel(precio.getTituloPrecio())
					.build());
		}

		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
			}
		});

		mMapView = (MapView) findViewById(R.id.mapView);

		final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		// The saved state is passed to the MapView's onCreate, and onResume is called here so the
		// map starts rendering as soon as it is ready.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();
		try {
			// If initialization throws, the stack trace is printed and map loading continues
			// anyway.
			MapsInitializer.initialize(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap mMap) {
				googleMap = mMap;

				// The wrapper gets the map and 59 dp converted to pixels, for example 118 px at a
				// density of 2.0.
				mapWrapperLayout.init(googleMap, getPixelsFromDp(getApplicationContext(), 59));

				// Setting up the infoWindow with current's marker info
				infoWindow = (ViewGroup) getLayoutInflater().inflate(
						R.layout.info_window, null);
				infoMap = infoWindow
						.findViewById(R.id.info_map);
				infoTitle = (TextView) infoWindow.findViewById(R.id.title);
				infoSnippet = (TextView) infoWindow
						.findViewById(R.id.snippet);
				infoButton = (Button) infoWindow.findViewById(R.id.button);

				// Setting custom OnTouchListener which deals with the pressed
				// state
				// so it shows up
				infoButtonListener = new OnInfoWindowElemTouchListener(
						infoButton, ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_route_base),
						ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_route_clicked)) {
					@Override
					protected void onClickConfirmed(View v, Marker marker) {
						String uri = new String();

						// Open the location in Google Maps
						if (type.equals("emp")) {
							// With latitude 40.0 and longitude -3.5 this gives
							// "geo:40.0,-3.5?q=40.0,-3.5", so the query repeats the same point.
							uri = "geo:" + empresa.getLatitude() +"," + empresa.getLongitude() + "?q=" + empresa.getLatitude() +"," + empresa.getLongitude();
						} else if (type.equals("pre")) {
							uri = "geo:" + precio.getLatitude() + ","+ precio.getLongitude() + "?q="+ precio.getLatitude() + "," + precio.getLongitude();
						}
						if (null != uri) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(intent);
						}
					}
				};
				infoButton.setOnTouchListener(infoButtonListener);

				// Runs for every touch event delivered to the panel, and returns false so the
				// event is not consumed.
				infoMap.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						String uri = new String();

						// Open the location in Google Maps
						if (type.equals("emp")) {
							uri = "geo:" + empresa.getLatitude() +"," + empresa.getLongitude() + "?q=" + empresa.getLatitude() +"," + empresa.getLongitude();
						} else if (type.equals("pre")) {
							uri = "geo:" + precio.getLatitude() + ","+ precio.getLongitude() + "?q="+ precio.getLatitude() + "," + precio.getLongitude();
						}
						if (null != uri) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(intent);
						}
						return false;
					}
				});

				// getInfoWindow returns null, so the default window frame is kept and
				// getInfoContents supplies only the inner view.
				googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoContents(Marker marker) {

						infoTitle.setText(marker.getTitle());
						infoSnippet.setText(marker.getSnippet());

						infoButtonListener.setMarker(marker);

						// We must call this to set the current marker and infoWindow references
						// to the MapWrapperLayout
						mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
						return infoWindow;
					}

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}
				});


				// Centre that is kept when type matches neither branch below.
				LatLng mMapCentre = new LatLng(40.42053,-3.714394);

				Marker marker = null;

				if (type.equals("emp")) {

					mMapCentre = new LatLng(empresa.getLatitude(),
							empresa.getLongitude());

					// Both types use the same marker icon.
					BitmapDescriptor bitmapMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.marker_act);

					marker = googleMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(empresa.getLatitude(),
											empresa.getLongitude()))
							.title(empresa.getNombre()).snippet(Functions.getLocationAddress(empresa.getLatitude(), empresa.getLongitude(), getApplicationContext()))
							.icon(bitmapMarker));

				} else if (type.equals("pre")) {

					mMapCentre = new LatLng(precio.getLatitude(),
							precio.getLongitude());

					BitmapDescriptor bitmapMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.marker_act);

					marker = googleMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(precio.getLatitude(),
											precio.getLongitude()))
							.title(precio.getTituloPrecio()).snippet(Functions.getLocationAddress(precio.getLatitude(), precio.getLongitude(), getApplicationContext()))
							.icon(bitmapMarker));
				}
				// Opens the info window straight away, so the title and address show without a
				// tap.
				marker.showInfoWindow();

				googleMap.getUiSettings().setMapToolbarEnabled(true);

				// Centramos la camara en la posicion del marker
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mMapCentre).zoom(12).build();
				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}

		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Converts dp to pixels and rounds half up: at density 1.5, 59 dp gives 88.5 + 0.5 = 89.0,
	 * which becomes 89.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
