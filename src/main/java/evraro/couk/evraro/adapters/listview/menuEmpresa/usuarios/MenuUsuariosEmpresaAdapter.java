/*
 * Lists the users of a company, one row per user showing the user's mail. A tap on a row opens
 * that user through MenuUsuarioShowEmpresaTask, and a tap on the row's delete button asks for
 * confirmation and then runs MenuRemoveUsuariosEmpresaTask. getView reads the logged-in company
 * user id from EvraroCookies so that this user's own row has no delete button. It also stores the
 * row position in each clickable view's tag so the click listeners find the right item. The
 * activity and the name given through the two setters are only read when a row is clicked, so both
 * must be set before the list is used.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.usuarios;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosEmpresaActivity;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuRemoveUsuariosEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuUsuarioShowEmpresaTask;
import evraro.couk.evraro.classes.UsuarioEmpresa;
import evraro.couk.evraro.cookies.EvraroCookies;

public class MenuUsuariosEmpresaAdapter extends ArrayAdapter<UsuarioEmpresa> {
    private static final String TAG = "evraro.log.EmpAdapter";
    /**
     * Points to the most recently constructed adapter, assigned in the constructor; a later
     * instance replaces an earlier one.
     */
    public static MenuUsuariosEmpresaAdapter menuUsuariosEmpresaAdapter;

    private Context context;
    private Integer idEmpresa;

    /**
     * These view fields are refilled on every getView call, so they only ever refer to the row
     * bound last; the click listeners rely on the view tags instead.
     */
    private ImageButton ibtnEliminarUsuario;
    private TextView tvMailUsuario;

    private MenuUsuariosEmpresaActivity menuUsuariosEmpresaActivity;

    private RelativeLayout rlDatosUsuario;

    private String nombre;

    public MenuUsuariosEmpresaAdapter(Context context,
                                      ArrayList<UsuarioEmpresa> listaUsuarios,
                                      Integer idEmpresa) {
        super(context,
                R.layout.menu_usuarios_empresa_adapter,
                listaUsuarios);

        this.context = context;
        this.idEmpresa = idEmpresa;

        menuUsuariosEmpresaAdapter = this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.menu_usuarios_empresa_adapter,
                    null);
        }

        ibtnEliminarUsuario = v.findViewById(R.id.ibtn_eliminar_usuario);
        tvMailUsuario = v.findViewById(R.id.tv_mail_usuario);
        rlDatosUsuario = v.findViewById(R.id.rl_datos_usuario);

        // Cookies are loaded afresh for each row, and setValues must run before getIdUserEmpresa
        // is read. The ids are compared as strings.
        EvraroCookies evraroCookies = new EvraroCookies();
        evraroCookies.setValues(context);

        // The logged-in company user can't remove themselves
        if(evraroCookies.getIdUserEmpresa().equals(String.valueOf(getItem(position).getIdUsuario()))) {
            ibtnEliminarUsuario.setVisibility(View.INVISIBLE);
        } else {
            // A recycled row view may still carry INVISIBLE from the user's own row, so the button
            // has to be made visible again explicitly.
            ibtnEliminarUsuario.setVisibility(View.VISIBLE);
        }
        
        tvMailUsuario.setText(getItem(position).getMail());

        // The position is stored in the tag and read back on click, so a recycled view opens the
        // item it was bound to last. For example, a view first bound at 0 and later at 12 opens
        // item 12.
        rlDatosUsuario.setTag(position);
        rlDatosUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int posicion = (Integer)view.getTag();

                MenuUsuarioShowEmpresaTask menuUsuarioShowEmpresaTask = new MenuUsuarioShowEmpresaTask(context,
                        getItem(posicion).getIdEmpresa(),
                        getItem(posicion).getIdUsuario());
                // nombre is null unless setNombre was called before the click.
                menuUsuarioShowEmpresaTask.setNombre(nombre);
                menuUsuarioShowEmpresaTask.execute();
            }
        });

        ibtnEliminarUsuario.setTag(position);
        ibtnEliminarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int posicion = (Integer)view.getTag();

                // The dialog is built on the activity given by setMenuUsuariosEmpresaActivity, not
                // on context, so that setter must run before any delete button is tapped.
                AlertDialog.Builder ALERT = new AlertDialog.Builder(menuUsuariosEmpresaActivity);
                ALERT.setTitle(context.getString(R.string.Eliminar_este_usuario));
                ALERT.setIcon(context.getDrawable(R.drawable
                        .ic_warning_blue_24dp));

                ALERT.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task gets the application context from the Facebook SDK rather than
                        // the adapter's context.
                        MenuRemoveUsuariosEmpresaTask menuRemoveUsuariosEmpresaTask = new MenuRemoveUsuariosEmpresaTask(FacebookSdk.getApplicationContext(),
                                getItem(posicion).getIdUsuario());

                        menuRemoveUsuariosEmpresaTask.setListado(true);

                        menuRemoveUsuariosEmpresaTask.execute();
                    }
                });

                // The listener does nothing; the dialog closes on either button by itself.
                ALERT.setNegativeButton(context.getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                ALERT.create().show();
            }
        });

        return v;
    }

    @Override
    public void addAll(Collection<? extends UsuarioEmpresa> collection) {
        // Only delegates to ArrayAdapter.addAll, which by default also notifies the list to
        // redraw.
        super.addAll(collection);
    }

    public void setMenuUsuariosEmpresaActivity(MenuUsuariosEmpresaActivity menuUsuariosEmpresaActivity) {
        this.menuUsuariosEmpresaActivity = menuUsuariosEmpresaActivity;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
