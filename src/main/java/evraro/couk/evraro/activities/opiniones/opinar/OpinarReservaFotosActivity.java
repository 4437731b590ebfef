/*
 * Lets the user attach photos to a review from the camera or the gallery, and starts an upload for
 * each. On API 23 and up, both buttons first go through runtime permission requests, chained in
 * onRequestPermissionsResult, before the camera or picker is launched. Results come back in
 * onActivityResult. A camera shot is written to a file whose URI and name are kept in fields.
 * Gallery picks get names built from the company id, reservation id, an index and a timestamp.
 * Each image is decoded at a reduced sample size, rotated from its EXIF orientation, re-encoded as
 * JPEG in the cache directory, and uploaded. The continue button hands over to
 * OpinarReservaFbTask.
 */
package evraro.couk.evraro.activities.opiniones.opinar;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity;
import evraro.couk.evraro.adapters.gridview.menuUsuario.MyEvraroGaleriaUsuarioAdapter;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReservaFbTask;
import evraro.couk.evraro.async.opiniones.opinar.SaveOpPictureTask;
import evraro.couk.evraro.classes.Galeria;

/**
 * Tercer paso de la opinión: el cliente añade fotos (cámara o galería) que se suben con SaveOpPictureTask.
 */
public class OpinarReservaFotosActivity extends Activity {

    private static final String TAG = "evraro.log.opiResFotAct";

    /**
     * These are the request codes for startActivityForResult. The runtime permission requests use
     * the separate codes 200, 201 and 204.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 300;
    private static final int REQUEST_IMAGE_GALLERY = 400;
    /**
     * This is compared with the result of MyEvraroGaleriaUsuarioActivity.getFileSize only for
     * single uploads; multiple gallery uploads are not checked against it.
     */
    private static final int MB_LIMIT = 9;

    public static OpinarReservaFotosActivity opinarReservaFotosActivity;

    /**
     * It is public and static, so code outside this activity can reach the grid's adapter. It is
     * replaced with an empty one on each onCreate.
     */
    public static MyEvraroGaleriaUsuarioAdapter myEvraroBibliotecaUsuarioAdapter;

    private GridView gvFotosOpinion;

    private ImageButton btniTomarFoto;
    private ImageButton btniFotosGaleria;

    private Button btnContinuarOpinion;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private Integer idUser;
    private Integer idEmpresa;
    private Integer idReserva;
    private Integer idEmpOpinion;

    /**
     * Written by createImageFile and by the single-image gallery path. uploadPicture later reads
     * it as both the cache file name and the upload name, so it must be set before uploadPicture
     * runs.
     */
    private String imageFileName;
    /**
     * Kept between launching the camera and handling its result, because the camera writes to this
     * URI and the result handler only checks RESULT_OK and this field.
     */
    private Uri photoURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinar_reserva_fotos_layout);

        this.idEmpOpinion = getIntent().getIntExtra("idEmpOpinion", 0);
        this.idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        this.idReserva = getIntent().getIntExtra("idReserva", 0);
        this.idUser = getIntent().getIntExtra("idUser", 0);

        opinarReservaFotosActivity = this;

        gvFotosOpinion = (GridView) findViewById(R.id.gv_fotos_opinion);
        btniTomarFoto = (ImageButton) findViewById(R.id.btni_tomar_foto);
        btniFotosGaleria = (ImageButton) findViewById(R.id.btni_fotos_galeria);
        btnContinuarOpinion = (Button) findViewById(R.id.btn_continuar_opinion);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        myEvraroBibliotecaUsuarioAdapter = new MyEvraroGaleriaUsuarioAdapter(getApplicationContext(), new ArrayList<Galeria>());
        gvFotosOpinion.setAdapter(myEvraroBibliotecaUsuarioAdapter);

        btniTomarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up, the camera needs CAMERA and then WRITE_EXTERNAL_STORAGE,
                // requested one after the other through codes 200 and 201. Older versions go
                // straight to the camera.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
                } else {
                    tomarFoto();
                }
            }
        });

        btniFotosGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path needs only the storage permission, under code 204.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 204);
                } else {
                    elegirFotos();
                }
            }
        });

        btnContinuarOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing does not wait for photo uploads still in progress; it starts the next
                // step with the review id and the user id.
                OpinarReservaFbTask opinarReservaFbTask = new OpinarReservaFbTask(getApplicationContext(), idEmpOpinion);
                opinarReservaFbTask.setIdUser(idUser);
                opinarReservaFbTask.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for 200 triggers the storage request as 201, and only a grant for 201 opens the
        // camera. Any denial or empty result array ends the chain silently.
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
                }
                break;
            }
            case 201: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tomarFoto();
                }
                break;
            }
            case 204: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    elegirFotos();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE: {
                // A cancelled capture returns a code other than OK and nothing is uploaded. A
                // camera photo starts at sample size 1 because fromGallery is false.
                if (resultCode == Activity.RESULT_OK && photoURI != null) {
                    try {
                        uploadPicture(photoURI, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case REQUEST_IMAGE_GALLERY: {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // One timestamp is shared by every image of the same pick, so names in a batch
                    // differ only by index. For idEmpresa 12, idReserva 34 and the third item, the
                    // name is e-12-r-34-2- followed by the timestamp.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
                    try {
                        // A single pick arrives through getData and gets index 0. A multiple pick
                        // arrives as ClipData, with one URI per item.
                        if (data.getData() != null) {
                            imageFileName = "e-" + idEmpresa + "-r-" + idReserva + "-0-" + timeStamp;
                            uploadPicture(data.getData(), true);
                        } else if (data.getClipData() != null) {
                            ClipData mClipData = data.getClipData();
                            ArrayList<Uri> mArrayUri = new ArrayList<>();
                            ArrayList<String> namesFiles = new ArrayList<>();

                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                mArrayUri.add(mClipData.getItemAt(i).getUri());
                                namesFiles.add("e-" + idEmpresa + "-r-" + idReserva + "-" + i + "-" + timeStamp);
                            }

                            uploadMultiplePicture(mArrayUri, namesFiles);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    private void tomarFoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can handle the capture intent, or when the file cannot be
        // created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // This authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(OpinarReservaFotosActivity.this,
                        "evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void elegirFotos() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // With EXTRA_ALLOW_MULTIPLE, the result can come back as ClipData instead of a single data
        // URI, and onActivityResult handles that case separately.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_IMAGE_GALLERY);
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // createTempFile inserts random characters between this prefix and the .jpeg suffix, so
        // imageFileName holds only the prefix, not the real name of the file on disk.
        imageFileName = "e-" + idEmpresa + "-r-" + idReserva + "-" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpeg", storageDir);
    }

    private void uploadPicture(Uri imageUri, boolean fromGallery) throws IOException {
        int resize;

        // BitmapFactory rounds inSampleSize down to a power of two. So 3 decodes like 2, giving
        // half the width and height, and 5 to 7 decode like 4.
        if (fromGallery) {
            resize = 3;
        } else {
            resize = 1;
        }

        // Decode with a growing sample size until the file fits under the size limit
        boolean test = true;
        // Each pass re-encodes from the original URI. A file under the limit is uploaded and ends
        // the loop, while a file that is too large or an OutOfMemoryError raises the sample size
        // and tries again. A camera photo that fails at 1 is retried at 2, which halves its width
        // and height. An IOException leaves the loop and reaches onActivityResult.
        while (test) {
            try {
                File f = compressPicture(imageUri, resize, imageFileName);

                if (MyEvraroGaleriaUsuarioActivity.getFileSize(f) < MB_LIMIT) {
                    SaveOpPictureTask saveOpPictureTask = new SaveOpPictureTask(getApplicationContext(), idEmpOpinion, idReserva, f, imageFileName, false);
                    saveOpPictureTask.execute();
                    test = false;
                }
                resize++;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                resize++;
            }
        }
    }

    private void uploadMultiplePicture(ArrayList<Uri> arrayImageUri, ArrayList<String> namesFiles) throws IOException {
        ArrayList<File> filesMultiplePictures = new ArrayList<>();

        for (int i = 0; i < arrayImageUri.size(); i++) {
            // Each image starts at sample size 3 and is retried at larger sizes only on
            // OutOfMemoryError; its file size is never checked.
            int resize = 3;
            boolean test = true;
            while (test) {
                try {
                    filesMultiplePictures.add(compressPicture(arrayImageUri.get(i), resize, namesFiles.get(i)));
                    test = false;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    resize++;
                }
            }
        }

        Log.v(TAG, "Los ficheros a subir..." + filesMultiplePictures);
        // Files and names stay aligned by index because both lists grow in the same order. One
        // task starts with the first file and name and is given the full lists and a counter of 0.
        SaveOpPictureTask saveOpPictureTask = new SaveOpPictureTask(getApplicationContext(), idEmpOpinion, idReserva, filesMultiplePictures.get(0), namesFiles.get(0), true);
        saveOpPictureTask.setFiles(filesMultiplePictures);
        saveOpPictureTask.setGalleryCounter(0);
        saveOpPictureTask.setNamesFiles(namesFiles);
        saveOpPictureTask.execute();
    }

    private File compressPicture(Uri imageUri, int resize, String fileName) throws IOException {
        InputStream iStream = getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = resize;
        // The stream is read once here, so setImageOrientation opens a fresh one from the same URI
        // for the EXIF read.
        Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, options);
        iStream.close();
        // decodeStream returns null for data it cannot decode. That becomes an IOException, which
        // the callers' catch blocks handle.
        if (bitmap == null) {
            throw new IOException("Unable to decode image: " + imageUri);
        }

        bitmap = setImageOrientation(bitmap, imageUri);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // At quality 100, the file size is controlled by the sample size the callers choose, not
        // by the JPEG quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Recycled as soon as its bytes are in the buffer, which frees its pixel memory before the
        // file is written.
        bitmap.recycle();

        // The file goes into the cache directory under fileName with no extension, and a repeated
        // name overwrites the earlier file.
        File f = new File(getCacheDir(), fileName);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(bos.toByteArray());
        fos.flush();
        fos.close();

        return f;
    }

    private Bitmap setImageOrientation(Bitmap bitmap, Uri imageUri) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        // The ExifInterface constructor that takes an InputStream exists only from API 24, so
        // older versions skip the read and keep the image as decoded.
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                orientation = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        float angle;
        // Only the three rotation values are applied. Mirrored, transposed, normal and undefined
        // orientations return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap can return the same object when nothing changes, so the source is recycled
        // only when a new bitmap was made.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }
}
