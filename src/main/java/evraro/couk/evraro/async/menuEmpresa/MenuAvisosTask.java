/*
 * Asks the company server whether there are pending alerts for one company and switches a bottom
 * bar tab icon to match. doInBackground sends id_empresa and keeps the reply in resultJson.
 * onPostExecute reads state.hay_sol_res and posts the icon change to the main thread. The tab
 * comes from setTabButtonEmp, which must be called before the task runs for any icon to change.
 */
package evraro.couk.evraro.async.menuEmpresa;

import android.content.Context;
import android.os.Handler;

import com.roughike.bottombar.BottomBarTab;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuAvisosTask  extends AdvancedAsyncTask<Void,Void,Void> {

    private static final String TAG = "evraro.log.MenuUsuTask";
    /**
     * Stays null if the request throws an IOException, in which case the icon is left untouched.
     */
    private String resultJson;
    private Context context;
    private Integer idEmpresa;
    private BottomBarTab tabButtonEmp;

    public MenuAvisosTask(Context context, Integer idEmpresa){
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Integer hayUsuario = 0;
        try{
            if (resultJson != null){
                JSONObject actividades = new JSONObject(resultJson);

                // A missing state object or hay_sol_res key throws JSONException, and the catch
                // then leaves the icon as it was.
                Integer error = actividades.getJSONObject("state").getInt("hay_sol_res");

                // equals compares by value, so only a flag of exactly 1 selects the alert icon; 0
                // or any other number restores the plain icon.
                if (error.equals(1)){
                    if (tabButtonEmp != null){
                        // Views may only be changed on the UI thread, so the background swap is
                        // posted to the main looper.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tabButtonEmp.setBackground(context.getDrawable(R.drawable.tab_empresas_icon_aviso));
                            }
                        });
                    }
                }else{
                    if (tabButtonEmp != null){
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tabButtonEmp.setBackground(context.getDrawable(R.drawable.tab_empresas_icon));
                            }
                        });
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        try {
            // JSON: Avisos empresa. Parámetros:
            //* 1 - ID empresa
            ArrayList<String[]> params;
            String url="https://" + MainActivity.SUBDOMAIN_EMPRESA +"/json/json-emp-avisos.php";
            params = new ArrayList<String[]>();
            // The company id is sent as text, e.g. 15 becomes "15"; a null id is sent as "null".
            params.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            resultJson=Functions.GetJSONInfo(url,params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * Optional; without it the reply is parsed but no icon changes.
     */
    public void setTabButtonEmp(BottomBarTab tabButtonEmp) {
        this.tabButtonEmp = tabButtonEmp;
    }
}
