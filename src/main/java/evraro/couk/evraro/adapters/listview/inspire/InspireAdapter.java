/*
 * Binds each Inspire item to a row of the index_inspire_adapter layout and turns taps on that row
 * into a search opened in MainActivity. A row shows a photo, a sector label, an experience count
 * and a set of region buttons. getView inflates a row or reuses one, looks up its child views into
 * the shared fields, then picks a button layout from the item's region count. There is a centered
 * layout for two or fewer regions and a left/right split for three or more. Every tap handler
 * builds a Find of type "pre", sometimes with the item's sector and one region id, and starts
 * MainActivity with it, an inspireLink flag and a zoom animation. addAll appends items and asks
 * the list to redraw.
 */
package evraro.couk.evraro.adapters.listview.inspire;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Inspire;
import evraro.couk.evraro.functions.Functions;

/**
 * The view fields below are reassigned on every getView call, so between calls they point at the
 * most recently bound row only. No tap handler reads them: each handler recovers its row index
 * from the tag on the tapped view.
 */
public class InspireAdapter extends ArrayAdapter<Inspire> {
    /**
     * Log tag used by the verbose dumps of region data in getView.
     */
    private static final String TAG  = "evraro.log.InspireAdap";
    /**
     * Used for string lookups and as the starter of MainActivity. Each launch adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when this is not an Activity context.
     */
    private Context             context;
    /**
     * The same list object handed to ArrayAdapter in the constructor. getView reads the photo from
     * it directly and every other field through getItem, so both reads target the same element.
     */
    private ArrayList<Inspire>  inspires;
    /**
     * Centered layout, used for at most two regions: btnInfo1 and btnInfo2 carry regions 0 and 1,
     * and btnInfo3 is the all-regions button.
     */
    private Button              btnInfo3;
    private Button              btnInfo2;
    private Button              btnInfo1;
    private LinearLayout        llInfoInspire;
    /**
     * Right column of the split layout: btnInfo1Right carries region 3, btnInfo2Right region 4,
     * and btnInfo3Right the all-regions button.
     */
    private Button              btnInfo3Right;
    private Button              btnInfo2Right;
    private Button              btnInfo1Right;
    private LinearLayout        llInfoInspireRight;
    /**
     * Left column of the split layout: btnInfo1Left, btnInfo2Left and btnInfo3Left carry regions
     * 0, 1 and 2.
     */
    private Button              btnInfo3Left;
    private Button              btnInfo2Left;
    private Button              btnInfo1Left;
    private LinearLayout        llInfoInspireLeft;
    private TextView            tvNumExperiencias;
    private TextView            tvSeparator;
    private TextView            tvTipoInspire;
    private ImageView           ivInspire;
    private RelativeLayout      rlInspire;
    private FragmentManager     fragmentManager;

    /**
     * The layout id passed to ArrayAdapter only matters to its default getView, which is
     * overridden here; rows are inflated below with the same id.
     */
    public InspireAdapter(Context context, ArrayList<Inspire> inspires) {
        super(context, R.layout.index_inspire_adapter, inspires);
        this.context = context;
        this.inspires = inspires;
    }

    /**
     * Fills one row for the item at position and returns it. Both button layouts live in every
     * row, so each call must set the visibility of both layouts and of every optional button. A
     * recycled row would otherwise keep buttons from its previous item.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when one is supplied and inflates a fresh one otherwise. The null
        // root means the layout's root attributes are not measured against the list.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.index_inspire_adapter, null);
        }
        // The lookups repeat even for recycled rows, so the fields always refer to this row's
        // views while the code below runs.
        btnInfo3 = view.findViewById(R.id.btn_info_3);
        btnInfo2 = view.findViewById(R.id.btn_info_2);
        btnInfo1 = view.findViewById(R.id.btn_info_1);
        llInfoInspire = view.findViewById(R.id.ll_info_inspire);
        btnInfo3Right = view.findViewById(R.id.btn_info_3_right);
        btnInfo2Right = view.findViewById(R.id.btn_info_2_right);
        btnInfo1Right = view.findViewById(R.id.btn_info_1_right);
        llInfoInspireRight = view.findViewById(R.id.ll_info_inspire_right);
        btnInfo3Left = view.findViewById(R.id.btn_info_3_left);
        btnInfo2Left = view.findViewById(R.id.btn_info_2_left);
        btnInfo1Left = view.findViewById(R.id.btn_info_1_left);
        llInfoInspireLeft = view.findViewById(R.id.ll_info_inspire_left);
        tvNumExperiencias = view.findViewById(R.id.tv_num_experiencias);
        tvSeparator = view.findViewById(R.id.tv_separator);
        tvTipoInspire = view.findViewById(R.id.tv_tipo_inspire);
        ivInspire = view.findViewById(R.id.iv_inspire);
        rlInspire = view.findViewById(R.id.rl_inspire);

        //Load Image
        Functions.loadImage(inspires.get(position).getFoto(), ivInspire);
        // CENTER_CROP scales the photo until it covers the view and crops what overflows, so
        // photos of any aspect ratio fill the row.
        ivInspire.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //Load TextView TipoInspire
        tvTipoInspire.setText(getItem(position).getDescSector());
        // setTag boxes the row index onto the label. The handler reads it back when tapped and
        // calls getItem at that moment, so it uses whatever item the adapter holds at that index
        // then.
        tvTipoInspire.setTag(position);
        tvTipoInspire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unboxes the Integer stored by setTag above; the inner variable shadows getView's
                // parameter.
                int position = (Integer) view.getTag();

                // Only type and sector are set, so this search carries no region. The region
                // buttons below add an idProvincia on top of the same fields.
                Find find = new Find();
                find.setType("pre");
                find.setIdSector(getItem(position).getIdSector());

                Intent intent = new Intent(context, MainActivity.class);
                // Required by Android when starting an Activity from a context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // putExtra accepts Find only as a Serializable or Parcelable, so Find must
                // implement one of them.
                intent.putExtra("find", find);
                // Every launch from this adapter, including the all-regions buttons, sends this
                // boolean as true next to the Find.
                intent.putExtra("inspireLink", true);
                // Starts MainActivity with the zoom_in enter and zoom_out exit transitions instead
                // of the default animation.
                ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                context.startActivity(intent, activityOptions.toBundle());
            }
        });

        //Load TextView NumExperiencias
        tvNumExperiencias.setText(getItem(position).getTotalExperiencias() + " " + context.getString(R.string.Experiencias));


        //Load TextViews Provincias
        Log.v(TAG, getItem(position).getDescRegion().toString());
        Log.v(TAG, getItem(position).getTotalRegiones().toString());

        // The count is a boxed number (toString is called on it above) and is unboxed for each
        // comparison. Above two regions the centered layout is hidden and both columns are shown;
        // otherwise the else branch does the reverse.
        if (getItem(position).getTotalRegiones() > 2) {
            llInfoInspire.setVisibility(View.GONE);
            llInfoInspireLeft.setVisibility(View.VISIBLE);
            llInfoInspireRight.setVisibility(View.VISIBLE);

            // Three regions fill the left column with indexes 0, 1 and 2, and the right column
            // keeps only the all-regions button. The two upper right buttons are hidden explicitly
            // because a recycled row bound to four or five regions may have shown them.
            if (getItem(position).getTotalRegiones() == 3) {
                btnInfo1Right.setVisibility(View.GONE);
                btnInfo2Right.setVisibility(View.GONE);
                // Each region button reads its label and its search id from the same index of
                // getDescRegion and getIdsRegion. Both lists must therefore hold at least
                // getTotalRegiones entries, or get throws IndexOutOfBoundsException.
                btnInfo1Left.setText(getItem(position).getDescRegion().get(0));
                btnInfo1Left.setTag(position);
                btnInfo1Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        // Narrows the sector search to the first region's id. The other region
                        // handlers differ only in the index they read.
                        find.setIdProvincia(getItem(position).getIdsRegion().get(0));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                // Second left button, label and id both from index 1.
                btnInfo2Left.setText(getItem(position).getDescRegion().get(1));
                btnInfo2Left.setTag(position);
                btnInfo2Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(1));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                // Third left button, label and id both from index 2, completing the three-region
                // case.
                btnInfo3Left.setText(getItem(position).getDescRegion().get(2));
                btnInfo3Left.setTag(position);
                btnInfo3Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(2));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
            } else if (getItem(position).getTotalRegiones() == 4) {
                // Four regions put indexes 0 to 2 in the left column and index 3 in the first
                // right button. For regions [A, B, C, D], A, B and C appear on the left and D sits
                // above the all-regions button. This button is shown again because a recycled
                // three-region row left it GONE.
                btnInfo1Right.setVisibility(View.VISIBLE);
                btnInfo1Right.setText(getItem(position).getDescRegion().get(3));
                btnInfo1Right.setTag(position);
                btnInfo1Right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        // Index 3 is the fourth region, the only one placed in the right column in
                        // this case.
                        find.setIdProvincia(getItem(position).getIdsRegion().get(3));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                // Hidden because a recycled row with five or more regions may have left it
                // visible.
                btnInfo2Right.setVisibility(View.GONE);
                // The left column is filled exactly as in the three-region case.
                btnInfo1Left.setText(getItem(position).getDescRegion().get(0));
                btnInfo1Left.setTag(position);
                btnInfo1Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(0));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                btnInfo2Left.setText(getItem(position).getDescRegion().get(1));
                btnInfo2Left.setTag(position);
                btnInfo2Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(1));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                btnInfo3Left.setText(getItem(position).getDescRegion().get(2));
                btnInfo3Left.setTag(position);
                btnInfo3Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(2));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
            } else if (getItem(position).getTotalRegiones() >= 5) {
                // Five or more regions show indexes 0 to 4 only. With seven regions, for example,
                // the sixth and seventh have no button of their own.
                btnInfo1Right.setVisibility(View.VISIBLE);
                btnInfo1Right.setText(getItem(position).getDescRegion().get(3));
                btnInfo1Right.setTag(position);
                btnInfo1Right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(3));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                // Unlike the four-region case, the second right button is shown and carries index
                // 4.
                btnInfo2Right.setVisibility(View.VISIBLE);
                btnInfo2Right.setText(getItem(position).getDescRegion().get(4));
                btnInfo2Right.setTag(position);
                btnInfo2Right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        // Index 4 is the fifth region, the last one any button in this layout
                        // reads.
                        find.setIdProvincia(getItem(position).getIdsRegion().get(4));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                // Left column filled from indexes 0 to 2, the same as the other split-layout
                // cases.
                btnInfo1Left.setText(getItem(position).getDescRegion().get(0));
                btnInfo1Left.setTag(position);
                btnInfo1Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(0));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                btnInfo2Left.setText(getItem(position).getDescRegion().get(1));
                btnInfo2Left.setTag(position);
                btnInfo2Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(1));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
                btnInfo3Left.setText(getItem(position).getDescRegion().get(2));
                btnInfo3Left.setTag(position);
                btnInfo3Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdSector(getItem(position).getIdSector());
                        find.setIdProvincia(getItem(position).getIdsRegion().get(2));

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                });
            }


            // The all-regions button of the split layout, set for every count of three or more,
            // whichever inner branch ran.
            btnInfo3Right.setText(context.getString(R.string.Todas));
            // This handler sets no tag and puts no sector or region into the Find, only the type.
            // Every row's button therefore launches the same search.
            btnInfo3Right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Find find = new Find();
                    find.setType("pre");

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("find", find);
                    intent.putExtra("inspireLink", true);
                    ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                    context.startActivity(intent, activityOptions.toBundle());
                }
            });
        } else {
            // Two or fewer regions use the centered layout; both columns are hidden so a recycled
            // split-layout row does not show through.
            llInfoInspire.setVisibility(View.VISIBLE);
            llInfoInspireLeft.setVisibility(View.GONE);
            llInfoInspireRight.setVisibility(View.GONE);

            // A count of zero or below hides both region buttons, one shows btnInfo1 only, and two
            // shows both. Counts above two never reach here.
            if (getItem(position).getTotalRegiones() > 0) {
                if (getItem(position).getTotalRegiones() == 1) {
                    // Single region: label and id both from index 0.
                    btnInfo1.setText(getItem(position).getDescRegion().get(0));
                    btnInfo1.setTag(position);
                    btnInfo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (Integer) view.getTag();

                            Find find = new Find();
                            find.setType("pre");
                            find.setIdSector(getItem(position).getIdSector());
                            find.setIdProvincia(getItem(position).getIdsRegion().get(0));

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("find", find);
                            intent.putExtra("inspireLink", true);
                            ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                            context.startActivity(intent, activityOptions.toBundle());
                        }
                    });
                    // Setting visibility on both buttons undoes whatever state a recycled row
                    // left, such as a visible btnInfo2 from a two-region item.
                    btnInfo1.setVisibility(View.VISIBLE);
                    btnInfo2.setVisibility(View.GONE);
                } else if (getItem(position).getTotalRegiones() == 2) {
                    // Two regions: btnInfo1 takes index 0 and btnInfo2 takes index 1.
                    btnInfo1.setText(getItem(position).getDescRegion().get(0));
                    btnInfo1.setTag(position);
                    btnInfo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (Integer) view.getTag();

                            Find find = new Find();
                            find.setType("pre");
                            find.setIdSector(getItem(position).getIdSector());
                            find.setIdProvincia(getItem(position).getIdsRegion().get(0));

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("find", find);
                            intent.putExtra("inspireLink", true);
                            ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                            context.startActivity(intent, activityOptions.toBundle());
                        }
                    });
                    btnInfo1.setVisibility(View.VISIBLE);
                    // The second button reads index 1 for both label and id, so the two lists need
                    // at least two entries here.
                    btnInfo2.setText(getItem(position).getDescRegion().get(1));
                    btnInfo2.setTag(position);
                    btnInfo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (Integer) view.getTag();

                            Find find = new Find();
                            find.setType("pre");
                            find.setIdSector(getItem(position).getIdSector());
                            find.setIdProvincia(getItem(position).getIdsRegion().get(1));

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("find", find);
                            intent.putExtra("inspireLink", true);
                            ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                            context.startActivity(intent, activityOptions.toBundle());
                        }
                    });
                    btnInfo2.setVisibility(View.VISIBLE);
                }
            } else {
                // No regions: only the all-regions button stays visible in the centered layout.
                btnInfo1.setVisibility(View.GONE);
                btnInfo2.setVisibility(View.GONE);
            }

            // The centered layout's all-regions button is set for every count of two or fewer,
            // with the same type-only search as the split layout's button.
            btnInfo3.setText(context.getString(R.string.Todas));
            btnInfo3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Find find = new Find();
                    find.setType("pre");

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("find", find);
                    intent.putExtra("inspireLink", true);
                    ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                    context.startActivity(intent, activityOptions.toBundle());
                }
            });
        }
        // The returned row may be the recycled view passed in, now rebound to this position.
        return view;
    }

    /**
     * ArrayAdapter.addAll appends to the adapter's backing list, which by default is the inspires
     * list passed in. It also notifies by itself only while notifyOnChange is enabled, so the
     * explicit call makes the list redraw whatever that setting is.
     */
    @Override
    public void addAll(Collection<? extends Inspire> collection) {
        super.addAll(collection);
        notifyDataSetChanged();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
