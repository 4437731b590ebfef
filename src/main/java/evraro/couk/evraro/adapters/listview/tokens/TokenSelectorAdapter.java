/*
 * Shows each saved Token as a CheckedTextView row. The label is the alias when there is one. If
 * the alias is blank but a token value exists, the label is a localized prefix followed by the
 * insert date. Otherwise it is the bare insert date. The kept context resolves that prefix string.
 */
package evraro.couk.evraro.adapters.listview.tokens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Token;

public class TokenSelectorAdapter extends ArrayAdapter<Token> implements Checkable{

    private static final String TAG = "evraro.log.TokenAdap";
    /**
     * The same context given to the parent adapter, kept here only for getString.
     */
    private Context context;
    private LinearLayout llNuevaTarjeta;
    private CheckedTextView rbtnToken;

    public TokenSelectorAdapter(Context context, ArrayList<Token> itemsObj){

        //Call parent class with parameters and create layout for each item in the listview
        super(context, R.layout.shop_bag_token_adapter, itemsObj);

        this.context=context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View v=view;

        if(v==null){
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.shop_bag_token_adapter, null);
        }

        //Linking TextViews
        rbtnToken = (CheckedTextView) v.findViewById(R.id.rbtn_token);

        //Set some values to testviews
        if(!getItem(position).getAlias().equals("")){
            // A non-empty alias wins even when a token and an insert date are also present.
            rbtnToken.setText(getItem(position).getAlias());
        }else if(!getItem(position).getToken().equals("")){
            // With no alias but a token, the label is the prefix, a space, then the insert date.
            rbtnToken.setText(context.getString(R.string.Tarjeta_utilizada_el)+" "+getItem(position).getFec_insert());
        }else{
            // With neither alias nor token, only the insert date is shown, which may itself be
            // empty.
            rbtnToken.setText(getItem(position).getFec_insert());
        }

        rbtnToken.setTag(position);
        rbtnToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Integer) view.getTag()).intValue();
            }
        });

        return v;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean b) {

    }

    @Override
    public void toggle() {

    }

    public void setLlNuevaTarjeta(LinearLayout llNuevaTarjeta) {
        this.llNuevaTarjeta = llNuevaTarjeta;
    }
}
