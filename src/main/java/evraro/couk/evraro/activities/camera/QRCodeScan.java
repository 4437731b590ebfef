/*
 * Scans QR codes with the back camera through a Play Services barcode detector. When a scanned
 * value contains the redemption path and a "qr=" parameter, it stops the camera and posts the part
 * after "qr=" to a JSON endpoint on a background thread. Detector callbacks hop to the UI thread
 * through barcodeInfo.post. The network thread fills resultCanje and then posts a second runnable
 * that parses it and sets the status texts and colours. codigoLeido blocks repeated handling of
 * the same value until the "read another" button clears it and restarts the camera.
 */
package evraro.couk.evraro.activities.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.cookies.EvraroCookies;

public class QRCodeScan extends Activity {
    SurfaceView scanerView;
    TextView barcodeInfo, canjeoInfo, canjeoCorrecto;

    CameraSource cameraSource;
    BarcodeDetector barcodeDetector;


    private static final String TAG = "evraro.log.qr";

    String qr;


    Button btnLeerOtro;
    /**
     * Codes already sent during this activity's lifetime. readPHPFile adds a code before its
     * request, and the IOException handler removes it again so the code can be retried.
     */
    ArrayList<String> qr_usados;

    /**
     * Written by the background thread and read by the UI runnable it posts afterwards. An empty
     * string makes the JSONObject constructor throw, which leads to the send-error text.
     */
    String resultCanje = new String();

    /**
     * Last accepted scanned value, or null when none has been accepted since the last reset.
     */
    String codigoLeido;

    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scan);


        // Kept for readPHPFile, which hands it to EvraroCookies.setValues to load the company id.
        mContext = getApplicationContext();


        qr_usados = new ArrayList<>();
        scanerView = findViewById(R.id.scaner_view);
        barcodeInfo = findViewById(R.id.code_info);
        canjeoInfo = findViewById(R.id.canjeo_info);
        canjeoCorrecto = findViewById(R.id.canje_correcto);


        btnLeerOtro = findViewById(R.id.btn_leer_otro);

        Button salirQR = findViewById(R.id.salir_qr);
        salirQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        // Inicializando los elementos de barcode y setup de la camara
        try {
            // Restricting the formats to QR_CODE means other barcode symbologies are never
            // reported to the processor.
            barcodeDetector =
                    new BarcodeDetector.Builder(this)
                            .setBarcodeFormats(Barcode.QR_CODE)
                            .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The camera source feeds preview frames from the back camera to barcodeDetector, which
        // hands its results to the processor set further down.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(640, 480)
                .build();



        // CameraSource.start needs a live surface, so the camera starts only once the surface
        // exists and stops when it is destroyed. A SecurityException here means the camera
        // permission is not granted.
        scanerView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    cameraSource.start(scanerView.getHolder());
                } catch (IOException ie) {
                    Log.v(TAG, ie.getMessage());
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });


        btnLeerOtro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the last value lets the same code be handled again after the restart.
                // readPHPFile still answers it as already read through qr_usados.
                codigoLeido = null;
                try {
                    cameraSource.start(scanerView.getHolder());
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }

            }
        });



        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // receiveDetections runs on the detector's thread, so all view work below is
                // posted to the UI thread.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();


                if(barcodes.size() != 0) {

                    barcodeInfo.post(new Runnable() {
                        @Override
                        public void run() {
                            // The detector reports the same code on consecutive frames, and frames
                            // queued before the camera stopped can still arrive. This check drops
                            // those repeats.
                            if (barcodes.valueAt(0).displayValue.equals(codigoLeido)) return;
                            Log.v(TAG, barcodes.toString());

                            if (barcodes.valueAt(0).displayValue.contains("/emp-MenuReservasCanjearRun.php") && barcodes.valueAt(0).displayValue.contains("qr=")) {
                                cameraSource.stop();
                                codigoLeido = barcodes.valueAt(0).displayValue;

                                Thread threadBack = new Thread() {
                                    public void run() {

                                        try {

                                            String [] aux = barcodes.valueAt(0).displayValue.split("qr=");
                                            qr = aux[1];
                                            Log.v(TAG, "el qr --> " + qr);

                                            // The request runs on this thread because Android does
                                            // not allow network access on the main thread.
                                            resultCanje = readPHPFile("https://" + MainActivity.SUBDOMAIN + "/json/json-emp-ReservasCanjearRun.php", qr);

                                            Log.v(TAG, "back: " + resultCanje.toString());

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // Removing the code lets a later scan resend it. The
                                            // empty result makes the UI runnable show the
                                            // send-error text.
                                            qr_usados.remove(qr);
                                            resultCanje = "";
                                        }

                                        barcodeInfo.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Log.v(TAG, "resultado:" + resultCanje);
                                                    JSONObject jRespuesta = new JSONObject(resultCanje);
                                                    // Status 1 shows the message and extra info and
                                                    // turns barcodeInfo green. Statuses 2 and 3 show the
                                                    // message in red, where 2 also covers the locally
                                                    // built "already read" reply. Any other value leaves
                                                    // the views unchanged.
                                                    Integer success = jRespuesta.getInt("success");

                                                    Log.v(TAG, "after Thread..." + success);



                                                    String msj = jRespuesta.getString("msj");
                                                    Log.v(TAG, "mensaje cange: " + msj);


                                                    if (success.equals(1)) {
                                                        String msj_info = jRespuesta.getString("msj_info");

                                                        canjeoCorrecto.setText(msj);
                                                        canjeoInfo.setText(msj_info);
                                                        barcodeInfo.setTextColor(getResources().getColor(R.color.greenCorrect));

                                                    } else if (success.equals(2)) {
                                                        canjeoCorrecto.setText(msj);
                                                        canjeoCorrecto.setTextColor(getResources().getColor(R.color.redError));

                                                    } else if (success.equals(3)){

                                                        canjeoCorrecto.setText(msj);
                                                        canjeoCorrecto.setTextColor(getResources().getColor(R.color.redError));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Reached on an empty or malformed response, or when
                                                    // "success", "msj" or, for status 1, "msj_info" is
                                                    // missing.
                                                    canjeoCorrecto.setText(R.string.Error_en_el_envio);
                                                    canjeoCorrecto.setTextColor(getResources().getColor(R.color.redError));
                                                }
                                            }
                                        });
                                    }
                                };

                                threadBack.start();

                            } else { //código erróneo. No leer códigos de otras aplicaciones

                                // codigoLeido is not set and the camera keeps running, so every
                                // later frame showing this code shows this message again.
                                barcodeInfo.setText(R.string.codigo_incorrecto);
                                canjeoCorrecto.setText("");
                                canjeoInfo.setText("");
                                barcodeInfo.setTextColor(getResources().getColor(R.color.redError));

                            }

                        }
                    });

                }
            }
        });

    }



    /**
     * Returns the first response line, trimmed, or "" when the server sends nothing. A code
     * already in qr_usados gets a synthesized JSON reply with success 2 and no request is made.
     * Connection and read failures propagate as IOException to the background thread.
     */
    public String readPHPFile(String url_read_php, String qr)throws IOException {

        // Both branches add the code when it is absent. Only a repeat returns early, and it
        // returns before any network access.
        if(qr_usados.isEmpty()){
            qr_usados.add(qr);
        } else {
            if (qr_usados.contains(qr) ){
                return "{\"success\":2,\"msj\":\"" + getString(R.string.QR_ya_leido) + "\"}";
            } else {
                qr_usados.add(qr);
            }
        }



        EvraroCookies cookies = new EvraroCookies();
        cookies.setValues(mContext);

        String id_empresa_md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is hashed from its bytes in the platform default charset.
            byte[] hashInBytes = md.digest(cookies.getId_empresa().getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hashInBytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1, 3) keeps the last two. For
                // example, byte 0x0A becomes 0x10A, then "10a", then "0a". Sixteen bytes give 32
                // lowercase hex characters.
                sb.append(Integer.toString((hashInBytes[i] & 0xff) + 0x100, 16).substring(1, 3));
            }

            id_empresa_md5 =  sb.toString();

        } catch (NoSuchAlgorithmException ie) {
        }


        // One charset name is used for URL-encoding, for the body bytes and for both headers so
        // that they all agree.
        String encoded = "ISO-8859-15";


        // URLEncoder turns spaces into "+" and escapes reserved characters, so a qr of "A&B" is
        // sent as "A%26B" and cannot split the form fields.
        String queryString = String.format("app_call=%s&id_empresa_md5=%s&qr=%s",
                URLEncoder.encode("1",encoded ),
                URLEncoder.encode(id_empresa_md5, encoded ),
                URLEncoder.encode(qr, encoded));

        Log.v(TAG, "queryString..." + queryString);
        Log.v(TAG, "urlSendFire..." + url_read_php);

        URLConnection urlConnection;

        urlConnection = new URL(url_read_php).openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);

        // On an HTTP connection, enabling output turns the default GET into a POST carrying the
        // form body.
        urlConnection.setDoOutput(true);

        urlConnection.setRequestProperty("Accept-Charset",encoded);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoded);


        try(OutputStream os = urlConnection.getOutputStream()) {
            os.write(queryString.getBytes(encoded));
        } catch(Exception ie) {
            // los errores de envío se ignoran; la respuesta se lee igualmente
        }

        // For HTTP, getInputStream throws IOException on an error status, which reaches the
        // caller's handler. Only one line is read, using the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String resultado = br.readLine();



        Log.v(TAG, "resultado funcion..." + resultado);

        return resultado == null ? "" : resultado.trim();

    }
}
