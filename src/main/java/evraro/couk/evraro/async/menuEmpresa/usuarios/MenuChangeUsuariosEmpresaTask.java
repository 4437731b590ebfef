/*
 * Sends a company user's three permission values, together with the company id and the user id, to
 * the server's permission-change endpoint. The ids are fixed when the task is constructed, and the
 * permissions are set through setters before execute. The reply is stored in resultJson, and this
 * task changes nothing on screen.
 */
package evraro.couk.evraro.async.menuEmpresa.usuarios;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuChangeUsuariosEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MenuUsuTask";

    private Context context;

    private Integer idEmpresa;
    private Integer idUsuario;
    private Integer completo;
    private Integer solicitudes;
    private Integer reservas;

    private String resultJson;

    /**
     * Both ids are fixed for the life of the task; only the permission values can be changed after
     * construction.
     */
    public MenuChangeUsuariosEmpresaTask(Context context, Integer id_empresa, Integer id_usuario){
        this.context = context;
        this.idEmpresa = id_empresa;
        this.idUsuario = id_usuario;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            String SUBDOMAIN_EMP = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-usuarioCambioPermiso.php";


            ArrayList<String[]> parameters = new ArrayList<String[]>();

            parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parameters.add(new String[]{"id_usuario", String.valueOf(idUsuario)});
            // Each permission is sent as its decimal text, or as "null" if its setter was never
            // called before execute.
            parameters.add(new String[]{"completo", String.valueOf(completo)});
            parameters.add(new String[]{"solicitudes", String.valueOf(solicitudes)});
            parameters.add(new String[]{"reservas", String.valueOf(reservas)});

            // The reply is kept in resultJson. If GetJSONInfo throws an IOException, resultJson
            // stays null and the stack trace is only printed.
            resultJson = Functions.GetJSONInfo(SUBDOMAIN_EMP,parameters);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setCompleto(Integer completo){this.completo = completo;}

    public void setSolicitudes(Integer solicitudes) {
        this.solicitudes = solicitudes;
    }

    public void setReservas(Integer reservas) {
        this.reservas = reservas;
    }

}
