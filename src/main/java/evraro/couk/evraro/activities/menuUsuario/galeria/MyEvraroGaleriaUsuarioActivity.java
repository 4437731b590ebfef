/*
 * Shows a user's photo and video gallery for one booking and lets the user add media from the
 * camera, the video recorder or the device gallery. onCreate fills a grid with a scrolling header
 * from the gallery parcelable passed in the launching intent, then wires the buttons. On API 23
 * and up each button first asks for permissions, and onRequestPermissionsResult chains a camera
 * grant into a storage request before it launches the capture. onActivityResult routes each result
 * to uploadPicture, uploadMultiplePicture or uploadVideo. These re-encode or copy the media into a
 * file and hand it to SavePictureTask or SaveVideoTask. The fields mCurrentPhotoPath,
 * imageFileName and photoURI carry state from the launch to the result, so they must be set before
 * the result arrives.
 */
package evraro.couk.evraro.activities.menuUsuario.galeria;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.gridview.menuUsuario.MyEvraroGaleriaUsuarioAdapter;
import evraro.couk.evraro.async.menuUsuario.galeria.SavePictureTask;
import evraro.couk.evraro.async.menuUsuario.galeria.SaveVideoTask;
import evraro.couk.evraro.classes.Galeria;
import evraro.couk.evraro.classes.GaleriaUsuario;
import evraro.couk.evraro.components.HeaderGridView;
import evraro.couk.evraro.functions.Functions;

public class MyEvraroGaleriaUsuarioActivity extends Activity {

    private static int RESIZE_VALUE;

	private ImageButton btniFotosGaleria, btniTomarFoto, btniGrabarVideo;
	private TextView tvTituloGaleria, tvFechaActividad;
	private RelativeLayout rlCloseGral;
	private HeaderGridView gvGaleriaUsuario;
	private ImageView ivCloseGral, ivCloseGralFixed, ivFotoPrecio;
	private Button btnCompartirAlbum, btnCompartirAlbumFixed;
	
	/**
	 * Public and static, so the adapter built in onCreate can be reached without a reference to
	 * this activity; each onCreate replaces it.
	 */
	public static MyEvraroGaleriaUsuarioAdapter myEvraroBibliotecaUsuarioAdapter;
	
	/**
	 * Booking, user and company ids come from the launching intent and default to 0 when absent.
	 * mbLimit is the upload size ceiling in whole megabytes and defaults to 9.
	 */
	private Integer idReserva, idUser, idEmpresa, mbLimit;
	
	private String tituloPrecio, fecha, fotoPrecio, shareBody;
	private GaleriaUsuario galeriaUsuario;
	
	/**
	 * Request codes for startActivityForResult, kept apart from the permission request codes 200
	 * to 204 handled in onRequestPermissionsResult.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 300;
	private static final int REQUEST_IMAGE_GALLERY = 400;
	private static final int REQUEST_VIDEO_CAPTURE = 500;
	
	private static final String TAG = "evraro.log.MYBiblioAct";
	
	/**
	 * mCurrentPhotoPath holds a file path or a URI string depending on the flow, and
	 * SetImageOrientation and uploadVideo read it. imageFileName is the name the upload tasks send
	 * with the file and is rebuilt before each capture or pick.
	 */
	private String mCurrentPhotoPath, imageFileName;
	/**
	 * Content URI of the file the camera writes into, kept so onActivityResult can read the
	 * full-size photo after the camera returns.
	 */
	private Uri photoURI;

	/**
	 * Holds the most recently created instance and is assigned at the start of onCreate.
	 */
	public static MyEvraroGaleriaUsuarioActivity myEvraroGaleriaUsuarioActivity;
	
	public static long chunkSize = 1468006;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myyumping_galeria_fotos_layout);
		
		myEvraroGaleriaUsuarioActivity = this;
		
		// The gallery parcelable may be null when the extra is missing; the code below checks for
		// that before reading images, videos or the photo count.
		idReserva = getIntent().getIntExtra("id_reserva", 0);
		idUser = getIntent().getIntExtra("id_user", 0);
		idEmpresa = getIntent().getIntExtra("id_empresa", 0);
		galeriaUsuario = getIntent().getParcelableExtra("galeriaUsuario");
		mbLimit = getIntent().getIntExtra("mbLimit",9);
		tituloPrecio = getIntent().getStringExtra("tituloPrecio");
		fecha = getIntent().getStringExtra("fecha");
		fotoPrecio = getIntent().getStringExtra("fotoPrecio");
		shareBody = getIntent().getStringExtra("shareBody");

		btniFotosGaleria = findViewById(R.id.btni_fotos_galeria);
		btniTomarFoto = findViewById(R.id.btni_tomar_foto);
		btniGrabarVideo = findViewById(R.id.btni_grabar_video);
		gvGaleriaUsuario = findViewById(R.id.gv_galeria_usuario);
		btnCompartirAlbumFixed = findViewById(R.id.btn_compartir_album);
		rlCloseGral = findViewById(R.id.rl_close_gral);
		ivCloseGralFixed = findViewById(R.id.iv_close_gral);
		
		// The header scrolls with the grid and carries its own close and share buttons, while the
		// fixed copies found above stay outside the grid.
		View headerView = getLayoutInflater().inflate(R.layout.myyumping_galeria_fotos_header, null);
		
		ivCloseGral = headerView.findViewById(R.id.iv_close_gral);
		tvTituloGaleria = headerView.findViewById(R.id.tv_titulo_galeria);
		btnCompartirAlbum = headerView.findViewById(R.id.btn_compartir_album);
		tvFechaActividad = headerView.findViewById(R.id.tv_fecha_actividad);
		ivFotoPrecio = headerView.findViewById(R.id.iv_foto_precio);
		
		gvGaleriaUsuario.addHeaderView(headerView);
		
		// Images are added before videos, each flagged with whether it is a video, so the adapter
		// receives all images first. With no gallery the grid holds only the header.
		ArrayList<Galeria> galeriaUsuarios = new ArrayList<>();
		
		if (galeriaUsuario != null) {
			for (int i = 0;i < galeriaUsuario.getImagenes().length;i++) {
				galeriaUsuarios.add(new Galeria(galeriaUsuario.getImagenes()[i],false));
			}
			
			for (int i = 0;i < galeriaUsuario.getVideos().length;i++) {
				galeriaUsuarios.add(new Galeria(galeriaUsuario.getVideos()[i], true));
			}
			
		}

		myEvraroBibliotecaUsuarioAdapter = new MyEvraroGaleriaUsuarioAdapter(getApplicationContext(), galeriaUsuarios);
		gvGaleriaUsuario.setAdapter(myEvraroBibliotecaUsuarioAdapter);
		
		// The fixed close bar starts hidden because the header, with its own close button, is
		// visible at first.
		rlCloseGral.setVisibility(RelativeLayout.INVISIBLE);
		
		gvGaleriaUsuario.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header is item 0, so firstVisibleItem above 0 means it has scrolled off and
				// the fixed bar must take over its close and share buttons.
				if (firstVisibleItem > 0) {
					rlCloseGral.setVisibility(RelativeLayout.VISIBLE);
				} else {
					rlCloseGral.setVisibility(RelativeLayout.INVISIBLE);
				}
			}
		});

		ivCloseGral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// overridePendingTransition is called right after finish so that the exit uses the
				// slide animations.
				finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
			}
		});
		
		// The fixed bar buttons only click the header buttons, so close and share behave the same
		// from either place.
		ivCloseGralFixed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivCloseGral.performClick();
			}
		});
		
		btnCompartirAlbumFixed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCompartirAlbum.performClick();
			}
		});
		
		btnCompartirAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares a plain-text message built from shareBody through Functions.printHtml,
				// with MainActivity.EVRARO as the subject.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.EVRARO);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, Functions.printHtml(shareBody));
				startActivity(Intent.createChooser(sharingIntent, "Comparte el album"));
			}
		});

		if (galeriaUsuario != null) {
			// A null gallery or a photo count of 0 shows the invite-to-share title; any other
			// count shows the shared-photos title.
			if (galeriaUsuario.getNumFotos().equals(0)) {
				tvTituloGaleria.setText(getString(R.string.Comparte_las_fotos_de_tu_visita_a)+" "+tituloPrecio);
			} else {
				tvTituloGaleria.setText(getString(R.string.Fotos_compartidas_de_tu_visita_a)+" "+tituloPrecio);
			}
		} else {
			tvTituloGaleria.setText(getString(R.string.Comparte_las_fotos_de_tu_visita_a)+" "+tituloPrecio);
		}
		
		tvFechaActividad.setText(fecha);
		
		Functions.loadImage(fotoPrecio, ivFotoPrecio);
		
		btniTomarFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23 and up the capture only starts after permission code 200 and then code
				// 201 are granted; below that the camera is launched directly.
				if (Build.VERSION.SDK_INT >= 23) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
				} else {
					// The camera writes the full image into a file created beforehand, exposed
					// through the FileProvider authority below and given read and write access. If
					// the file can't be created, nothing is launched.
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						
						File photoFile = null;
						try {
							photoFile = createImageFile();
						} catch (IOException ex) {
							// Error occurred while creating the File
                            ex.printStackTrace();
						}

						if (photoFile != null) {
							photoURI = FileProvider.getUriForFile(MyEvraroGaleriaUsuarioActivity.this,
									"evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity",
									photoFile);
							grantUriPermission("evraro.couk.evraro", photoURI,
									Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
						}
					}
				}
			}
		});
		
		btniGrabarVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23 and up video goes through codes 202 and then 203. The recorder chooses
				// its own output location and returns a URI.
				if (Build.VERSION.SDK_INT >= 23) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 202);
				} else {
					startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
				}
			}
		});
		
		btniFotosGaleria.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking from the gallery asks only for storage, code 204, and allows several
				// images to be selected at once.
				if (Build.VERSION.SDK_INT >= 23) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 204);
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_IMAGE_GALLERY);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish and the transition after super give the back key the same slide-out as the header
		// close button.
		finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A camera grant only leads to a storage request, and only the storage grant launches the
		// capture. A refusal at either step therefore ends the flow without a message; an empty
		// grantResults, as when the request is cancelled, counts as a refusal.
		switch (requestCode) {
			case 200: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.v(TAG, "permiso camara concedido");
					
					if (Build.VERSION.SDK_INT >= 23) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
					}
				}
				break;
			}
			case 201: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Same steps as the pre-23 branch in onCreate: the photo file and its
					// FileProvider URI are created first, so onActivityResult can read photoURI
					// and mCurrentPhotoPath.
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						
						File photoFile = null;
						try {
							photoFile = createImageFile();
						} catch (IOException ex) {
							// Error occurred while creating the File
                            ex.printStackTrace();
						}

						if (photoFile != null) {
							photoURI = FileProvider.getUriForFile(MyEvraroGaleriaUsuarioActivity.this,
									"evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity",
									photoFile);
							grantUriPermission("evraro.couk.evraro", photoURI,
									Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
						}
					}
				}
				break;
			}
			case 202: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.v(TAG, "permiso camara concedido");
					
					if (Build.VERSION.SDK_INT >= 23) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 203);
					}
				}
				break;
			}
			case 203: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
				}
				break;
			}
			// No break follows, but this is the last case, so nothing falls through.
			case 204: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_IMAGE_GALLERY);
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "la data del result: "+data);
		Log.v(TAG, "la requestCode del result: "+requestCode);
		Log.v(TAG, "la resultCode del result: "+resultCode);
		
		switch(requestCode) { 
		// Only the file written through EXTRA_OUTPUT is uploaded. The scan broadcast comes first
		// so the photo appears in the device gallery, and the upload then reads it back from
		// photoURI with fromGallery false.
		case REQUEST_IMAGE_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
		        Bitmap imageBitmap = null;
		        if (data != null && data.getExtras() != null) {
			        imageBitmap = (Bitmap) data.getExtras().get("data");
		        }
		        
		        galleryAddPic();
		        
				try {
					if (photoURI != null) {
                        uploadPicture(photoURI, false);
                    }
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
			break;
			
		case REQUEST_IMAGE_GALLERY: {
			if (data != null && resultCode == Activity.RESULT_OK) {
				// A single pick arrives in getData and several arrive in getClipData. The single
				// item always gets index 0 in its name.
				if (data.getData() != null) {
					try {
						// On API 23 and up the URI string is kept, so SetImageOrientation opens it
						// through the content resolver; below that the URI path is used as a file
						// path.
						if (Build.VERSION.SDK_INT >= 23) {
							mCurrentPhotoPath = String.valueOf(data.getData());
						} else {
							mCurrentPhotoPath = data.getData().getPath();
						}

						String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
						// Name pattern: e-, company id, -r-, booking id, -index-, then the time.
						// For example, company 7 and booking 42 give e-7-r-42-0- followed by the
						// yyyyMMdd-HHmmss time.
						imageFileName = "e-" + idEmpresa + "-r-" + idReserva + "-0-" + timeStamp;
						// The media kind is chosen by looking for the text image or video in the
						// URI, so a URI that contains neither is ignored.
						if (data.getData().toString().contains("image")) {
							uploadPicture(data.getData(), true);
						} else if (data.getData().toString().contains("video")) {
							Log.v(TAG, "la uri en toString(): " + data.getData().toString());
							uploadVideo(data.getData(), true);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if (data.getClipData() != null) {
						ClipData mClipData = data.getClipData();
						ArrayList<Uri> mArrayUri = new ArrayList<Uri>();
						ArrayList<String> namesFiles = new ArrayList<String>();
						ArrayList<String> paths = new ArrayList<>();
						
						// Each item gets its own index in its name, so items picked in the same
						// second still get distinct names.
						for (int i = 0; i < mClipData.getItemCount(); i++) {
	
							ClipData.Item item = mClipData.getItemAt(i);
							Uri uri = item.getUri();
							mArrayUri.add(uri);
							
							String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
							namesFiles.add("e-" + idEmpresa + "-r-" + idReserva + "-" + i + "-" + timeStamp);

							// On API 23 and up the file path comes from the media store DATA
							// column through getPath.
							if (Build.VERSION.SDK_INT >= 23) {
								paths.add(getPath(mClipData.getItemAt(i).getUri()));
							} else {
								paths.add(mClipData.getItemAt(i).getUri().getPath());
							}
						}
						
						try {
							uploadMultiplePicture(mArrayUri, namesFiles, paths);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
		
		case REQUEST_VIDEO_CAPTURE: {
			if (resultCode == Activity.RESULT_OK) {
				Log.v(TAG,"es un video");
				
				Uri videoUri = data.getData();
		        
				if (videoUri != null) {
					try {
						// createVideoFile must run before uploadVideo. It sets mCurrentPhotoPath
						// to the empty .mp4 that uploadVideo copies the recording into, and it
						// sets imageFileName to that file's upload name.
						createVideoFile();
						galleryAddVideo();
						uploadVideo(videoUri, false);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }

			}
			break;
		}
		}
	}
	
	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first row the query
	 * returns. With no cursor it falls back to the URI's own path, and a null URI gives null.
	 */
	public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String filePath = cursor.getString(column_index);
            cursor.close();
            return filePath;
        }
        return uri.getPath();
    }
	
	/**
	 * Creates an empty .jpeg in the public Pictures folder. createTempFile adds random digits
	 * after the prefix, so captures in the same second don't clash. The absolute path becomes
	 * mCurrentPhotoPath for the scan and for the EXIF read.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		imageFileName = "e-"+idEmpresa+"-r-"+idReserva+"-"+timeStamp;
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpeg",         /* suffix */
				storageDir      /* directory */
				);

		mCurrentPhotoPath = image.getAbsolutePath();
		Log.v(TAG, "la imagen que se ha creado..."+image);
		return image;
	}
	
	/**
	 * Works like createImageFile but creates an .mp4 in the public Movies folder and uses an
	 * underscore in the timestamp.
	 */
	private File createVideoFile() throws IOException {
		// Create an video file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		imageFileName = "e-"+idEmpresa+"-r-"+idReserva+"-"+timeStamp;
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_MOVIES);
		File video = File.createTempFile(
				imageFileName,  /* prefix */
				".mp4",         /* suffix */
				storageDir      /* directory */
				);

		mCurrentPhotoPath = video.getAbsolutePath();
		Log.v(TAG, "el video que se ha creado..."+video);
		return video;
	}
	
	/**
	 * Asks the media scanner to index the file at mCurrentPhotoPath so the captured photo appears
	 * in the device gallery.
	 */
	private void galleryAddPic() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Bitmap bitmap = null;
	    
	    try {
	    	bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoURI);
	    	bitmap = SetImageOrientation(bitmap, mCurrentPhotoPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    File f = new File(mCurrentPhotoPath);
	    Log.v(TAG, "path en gallery add pick..."+mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Sends the same scan request for the video file path that createVideoFile stored in
	 * mCurrentPhotoPath.
	 */
	private void galleryAddVideo() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    
	    File f = new File(mCurrentPhotoPath);
	    Log.v(TAG, "path en gallery add video..."+mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Re-encodes an image until its JPEG fits under mbLimit, then queues it for upload. Gallery
	 * images start at sample size 3 and camera photos at 1. Each pass decodes at the current size,
	 * applies the EXIF rotation and writes JPEG at quality 100 into the cache file mifichero,
	 * overwriting the previous pass. If the whole-megabyte size is below mbLimit it starts
	 * SavePictureTask and stops; otherwise the sample size grows by 1 and it tries again.
	 */
	private void uploadPicture(Uri imageUri, boolean fromGallery) throws IOException {
		InputStream iStream;
		Log.v(TAG, "la uri de la galeria..."+imageUri);
		int resize;
		
		if (fromGallery) {
			resize = 3;
        } else {
			resize = 1;
        }

        // Decode with a growing sample size until the file fits under the size limit
        boolean test = true;
        // Example with mbLimit 9: a camera photo that encodes to 12 MB at size 1 is retried at
        // size 2, which keeps about a quarter of the pixels. If that gives 3 MB, then 3 < 9, so it
        // is uploaded and the loop ends.
        while (test) {
        	try {
        		iStream =   getContentResolver().openInputStream(imageUri);
        		final BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inSampleSize = resize;
        		
        		Log.v(TAG, "el resize que ha intentado..."+resize);
        		
        		Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, options);
        		// An undecodable stream throws here instead of looping with an ever-growing sample
        		// size; the caller catches the IOException.
        		if (bitmap == null) {
        			iStream.close();
        			throw new IOException("Unable to decode image: " + imageUri);
        		}
        		// The rotation reads EXIF from mCurrentPhotoPath, not from imageUri, so that field
        		// must point at the same image.
        		bitmap = SetImageOrientation(bitmap, mCurrentPhotoPath);
        		
        		iStream.close();
        		
        		File f = new File(getCacheDir(), "mifichero");
        		f.createNewFile();

        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        		byte[] bitmapdata = bos.toByteArray();

        		FileOutputStream fos = new FileOutputStream(f);
        		fos.write(bitmapdata);

        		fos.flush();
        		fos.close();
        			        		
        		Log.v(TAG, "bitmapdata: "+bitmapdata.toString());
        		Log.v(TAG, "el fichero: "+f.toString());

        		Log.v(TAG, "el tamaño del fichero... "+getFileSize(f)+"MB");
        		
        		// getFileSize truncates to whole megabytes. With the default limit of 9, a file of
        		// 8.9 MB counts as 8 and passes, while 9.0 MB counts as 9 and is retried.
        		if (getFileSize(f) < mbLimit) {
        			SavePictureTask spt = new SavePictureTask(
	            			getApplicationContext(), 
	            			idReserva, 
	            			f, 
	            			imageFileName,
                            false);
        			spt.execute();
        		}

        		if (bitmap != null) {
        			bitmap.recycle();
        		}
        		if (getFileSize(f) < mbLimit) {
					test = false;
        		}
        		resize++;
        	}	catch(OutOfMemoryError e) {
        		e.printStackTrace();
        		Log.v(TAG, "sa' petao la memoria..."+e.getMessage());
        		resize++;
        	} 
        }
	}
	
	/**
	 * Copies the video behind videoUri byte for byte, 1 KB at a time, into the file at
	 * mCurrentPhotoPath. It uploads the file in one SaveVideoTask or passes it to splitVideo.
	 * Errors are logged and swallowed, so a failed copy starts no upload.
	 */
	private void uploadVideo(Uri videoUri, boolean fromGallery) throws IOException {
		InputStream iStream;
	
		try {
			iStream =   getContentResolver().openInputStream(videoUri);
			
			File f = new File(mCurrentPhotoPath);
			
			OutputStream output = new FileOutputStream(f);//ponemos el fichero de destino en un Stream de salida.
			
			byte[] buffer = new byte[1024];
			
			int len;
			while ((len = iStream.read(buffer)) > 0) {
			    output.write(buffer, 0, len);
			}
			
			output.close();
			iStream.close();
			
			Log.v(TAG, "el tamaño del video... "+getFileSize(f)+"MB");
			
			// The threshold is fixed at 9 rather than mbLimit. Since getFileSize truncates, only
			// files of at least 10 MB (10485760 bytes) are split.
			if (getFileSize(f) > 9) {
				splitVideo(f);
			} else {
				SaveVideoTask svt = new SaveVideoTask(
						getApplicationContext(),
						this.idReserva,
						f,
						imageFileName,
                        false);
				svt.execute();
			}
		
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			Log.v(TAG, "sa' petao la memoria..."+e.getMessage());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v(TAG, "error!?!?!?!?: "+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "error!!!!! "+e.getMessage());
		}
	}

	//Método que divide un fichero en partes
	private void splitVideo(File f) {
		// Splits the file into numbered .mp4 parts in the public Movies folder. Once all parts are
		// written, it starts one SaveVideoTask per part, each named after its part file without
		// the extension and flagged true.
		try {
		    if (f.exists()) {
				String OutputName = f.getName().substring(0,f.getName().lastIndexOf("."));
				InputStream dis = new FileInputStream(f);
				int read = 0;
				int index = 1;
				
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				// The first part gets the suffix -01 and later parts get -02, -03 and so on.
				// createTempFile still adds random digits before .mp4.
				String fileName = "e-"+idEmpresa+"-r-"+idReserva+"-"+timeStamp+"-01";
				File newFile = File.createTempFile(fileName,".mp4",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
				ArrayList<File> partes = new ArrayList<>();
				partes.add(newFile);

				//Create new file, if doesn't exist
				if(!newFile.exists()){
					newFile.mkdirs();
					Log.v(TAG,"Directory Created -> "+newFile.getAbsolutePath());
				}
				
				//create file to write
				OutputStream out = new FileOutputStream(newFile);
				Log.v(TAG, "File Created Location: "+newFile.getAbsolutePath());
				Log.v(TAG, "el tamaño del file en bytes: "+f.length());
				
				//5MB = 5242880 Bytes --> 1024 Bytes (1Kilobyte = 1024Bytes) * 1024
				long maxLength = 5242880;
				
				Log.v(TAG, "5MB en bytes: "+maxLength);
				
				//Para definir el numero de archivos creados usamos esta logica
				//tamaño del archivo original dividido nuestro tamaño maximo/chunks
				int numPartesNumerico = (int)(f.length()/maxLength);
				Log.v(TAG, "las partes en las que se divide: "+numPartesNumerico);
				
				// On a newly opened FileInputStream, available() gives the file's byte count.
				// Example: 16777216 bytes gives 3 parts of 5592405 bytes, and the last part takes
				// the remainder to reach 5592406.
				int numBytes = dis.available() / numPartesNumerico;
				int contador = 0;
				// Bytes are copied one at a time. contador counts the bytes in the current part
				// and resets when a new part opens.
				read = dis.read();
				
				while (read != -1) {
					// Once index reaches the part count no new file opens, so the last part also
					// collects the bytes left over by the integer division.
					if (contador == numBytes && index != numPartesNumerico) {
						Log.v(TAG, "entra en los if del loop");
						index++;
						String numPartST = String.format("%02d", index);
						timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						String secondFileName = "e-"+idEmpresa+"-r-"+idReserva+"-"+timeStamp+"-"+numPartST;
						f = File.createTempFile(secondFileName,".mp4",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
						partes.add(f);
						
						String filecreate = f.getAbsolutePath();
						out.close();
						out = new FileOutputStream(filecreate);
						Log.v(TAG, "File Created Location: "+filecreate);
						contador = 0;
					} 
					out.write(read);
					contador++;
					read = dis.read();
				}
				
				dis.close();
				out.close();
				Log.v(TAG, "Total files Split ->"+ (numPartesNumerico));

				//subimos cada parte
				for (File parte : partes) {
					// Uploads start only after every part has been written and closed. Each name
					// keeps the -NN suffix plus the temp-file digits.
					new SaveVideoTask(getApplicationContext(), this.idReserva, parte, parte.getName().substring(0, parte.getName().lastIndexOf(".")), true).execute();
				}
			} else{
				Log.v(TAG, f.getAbsolutePath()+" File Not Found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Ha fallado el split del video");
		}
	}

	/**
	 * Returns whole megabytes, truncated: 10485759 bytes gives 9 and 10485760 gives 10.
	 */
	public static Long getFileSize(File file) {
        return ((file.length()/1024)/1024);
    }
	
	/**
	 * Writes each picked image at sample size 3 into the cache file mifichero plus its index, with
	 * no size check and no EXIF rotation. It then starts one SavePictureTask with the first file
	 * and name plus the full lists of files, names, URIs and paths, and sets its gallery counter
	 * to 0. The lists must be non-empty and in the same order, since index 0 is read directly.
	 */
	private void uploadMultiplePicture(ArrayList<Uri> arrayImageUri, ArrayList<String> namesFiles, ArrayList<String> paths) throws IOException {
		InputStream iStream;
		int resize = 3;
        boolean test = true;
        
        int i = 0;
        ArrayList<File> filesMultiplePictures = new ArrayList<>();
        
        for (Uri imageUri : arrayImageUri) {
        	// Retries the same image after an out-of-memory error. resize is never reset, so later
        	// images start at the largest sample size reached so far.
        	while (test) {
	        	try {
	        		iStream =   getContentResolver().openInputStream(imageUri);
	        		final BitmapFactory.Options options = new BitmapFactory.Options();
	        		options.inSampleSize = resize;
	        		
	        		Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, options);
	        		iStream.close();
	        		// An undecodable image throws out of the method before the task starts, so
	        		// none of the picked images is uploaded.
	        		if (bitmap == null) {
	        			throw new IOException("Unable to decode image: " + imageUri);
	        		}
	        		
	        		File f = new File(getCacheDir(), "mifichero"+i);
	        		f.createNewFile();
	        		filesMultiplePictures.add(f);
	        		
	        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	        		byte[] bitmapdata = bos.toByteArray();
	
	        		FileOutputStream fos = new FileOutputStream(f);
	        		fos.write(bitmapdata);
	
	        		fos.flush();
	        		fos.close();
	        		
	        		if (bitmap != null) {
	        			bitmap.recycle();
	        		}
	        	
        		test = false;
	        	}	catch(OutOfMemoryError e) {
	        		e.printStackTrace();
	        		Log.v(TAG, "sa' petao la memoria..."+e.getMessage());
	        		resize++;
	        	} 
        	}
        	
        	i++;
        	test = true;
        }
        
    	Log.v(TAG, "Los ficheros a subir..."+filesMultiplePictures);
    	SavePictureTask spt = new SavePictureTask(
    			getApplicationContext(), 
    			idReserva, 
    			filesMultiplePictures.get(0), 
    			namesFiles.get(0), 
    			true);
		spt.setFiles(filesMultiplePictures);
		spt.setGalleryCounter(0);
		spt.setNamesFiles(namesFiles);
		spt.setUris(arrayImageUri);
		spt.setPaths(paths);
		spt.execute();
	}
	
	/**
	 *  Rotates the bitmap by the given angle.
	 */
	private Bitmap rotateImage(Bitmap imageBitmap, float angle) throws OutOfMemoryError {
		// Rotating by 90 or 270 swaps width and height in the new bitmap, and filtering smooths
		// the resampled pixels. An out-of-memory error passes to the caller, which keeps the
		// original bitmap.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
	}

	/**
	 * Reads the EXIF orientation of the image at imagePath and returns a bitmap rotated to match.
	 * A path starting with / is opened as a file; anything else is parsed as a URI, such as the
	 * content URI string kept from a gallery pick.
	 */
	private Bitmap SetImageOrientation(Bitmap bitmap, String imagePath) throws IOException {
		Bitmap rotatedBitmap = bitmap;
		int orientation_index = ExifInterface.ORIENTATION_UNDEFINED;
		
		//Get uri from image path
		Uri imageUri = imagePath.startsWith("/") ? Uri.fromFile(new File(imagePath)) : Uri.parse(imagePath);
		
		try (
	        InputStream input = getApplicationContext().getContentResolver().openInputStream(imageUri)) {
	    	orientation_index = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	    }

		// Only the three pure rotations are handled. Normal, undefined and the flip orientations
		// fall to default and keep the input, and a rotation that runs out of memory also leaves
		// the unrotated bitmap.
		switch (orientation_index) {
			default:
				rotatedBitmap = bitmap;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				try {
					rotatedBitmap = rotateImage(bitmap, 90);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				try {
					rotatedBitmap = rotateImage(bitmap, 180);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				try {
					rotatedBitmap = rotateImage(bitmap, 270);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
		}
		return rotatedBitmap;
	}
}
