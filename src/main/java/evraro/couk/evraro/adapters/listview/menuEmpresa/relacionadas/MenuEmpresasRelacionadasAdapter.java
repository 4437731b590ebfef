/*
 * Lists related companies by name and lets the user switch the session to one of them. Each row
 * shows a Relacion's name, and the row whose company id equals the id given to setIdEmpresa is
 * drawn in the primary colour. Tapping any other row deletes the "y_l_emp" cookie, starts a
 * LoginEmpresaTask with that row's login and password, and finishes the related-companies screen.
 * It also finishes the company menu screen if one is open. Until setIdEmpresa is called the id is
 * null, so no row is highlighted.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.relacionadas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.MenuEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.relacionadas.MenuEmpresasRelacionadasActivity;
import evraro.couk.evraro.async.acceso.empresa.LoginEmpresaTask;
import evraro.couk.evraro.classes.Relacion;
import evraro.couk.evraro.functions.Functions;

public class MenuEmpresasRelacionadasAdapter extends ArrayAdapter<Relacion> {

    private static final String TAG = "evraro.log.EmpAdapter";

    private Context context;
    /**
     * Reassigned on every getView call, so it only ever refers to the row bound most recently;
     * handlers must not rely on it.
     */
    private TextView tvNombreEmpresaRelacionada;
    /**
     * Stays null until setIdEmpresa is called; with null, every equals check below is false.
     */
    private Integer idEmpresa;

    public MenuEmpresasRelacionadasAdapter(Context context, ArrayList<Relacion> array) {
        super(context, R.layout.menu_empresas_relacionadas_adapter, array);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation happens only when the list has no recycled view to offer, so everything
            // below must fully rebind the view for the new position.
            convertView = inflater.inflate(R.layout.menu_empresas_relacionadas_adapter, null);
        }

        tvNombreEmpresaRelacionada = (TextView) convertView.findViewById(R.id.tv_nombre_empresa_relacionada);

        tvNombreEmpresaRelacionada.setText(getItem(position).getNombre());

        // Both branches set both colours because views are recycled: without the else branch, a
        // row reused from the highlighted company would keep the primary background.
        if(getItem(position).getIdEmpresa().equals(idEmpresa)){

            tvNombreEmpresaRelacionada.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            tvNombreEmpresaRelacionada.setTextColor(context.getResources().getColor(R.color.colorWhite));

        }else{

            tvNombreEmpresaRelacionada.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            tvNombreEmpresaRelacionada.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

        }

        // The position goes in the tag so the click handler reads it when tapped; rebinding a
        // recycled view rewrites it to the new position.
        tvNombreEmpresaRelacionada.setTag(position);
        tvNombreEmpresaRelacionada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (int) v.getTag();

                // Tapping the company already in use does nothing.
                if(!getItem(position).getIdEmpresa().equals(idEmpresa)){

                    // BORRA LA COOKIE
                    ArrayList<String> cookiesName = new ArrayList<>();
                    cookiesName.add("y_l_emp");
                    // The old cookie is removed before the login task for the chosen company is
                    // started.
                    Functions.deleteCookie(cookiesName, FacebookSdk.getApplicationContext());

                    // INICIA SESION
                    new LoginEmpresaTask(FacebookSdk.getApplicationContext(), getItem(position).getLogin(), getItem(position).getPassword()).execute();

                    // VUELVE AL MENÚ DE EMPRESA
                    MenuEmpresasRelacionadasActivity.menuEmpresasRelacionadasActivity.finish();
                    // The related-companies activity is finished unconditionally, but the menu
                    // activity reference may be null, hence the check.
                    if(MenuEmpresaActivity.menuEmpresaActivity != null){
                        MenuEmpresaActivity.menuEmpresaActivity.finish();
                    }

                }

            }
        });

        return convertView;

    }

    public void addAll(Collection<? extends Relacion> relaciones){
        super.addAll(relaciones);
    }

    /**
     * No notifyDataSetChanged here, so a changed highlight only appears when rows are next bound.
     */
    public void setIdEmpresa(Integer idEmpresa){
        this.idEmpresa = idEmpresa;
    }

}
