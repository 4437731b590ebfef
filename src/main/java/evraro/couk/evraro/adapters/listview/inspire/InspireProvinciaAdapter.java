/*
 * Binds a list of province entries to list rows, each showing a photo, a region name, an
 * experience count, up to five sector buttons and an 'all' button. getView inflates or reuses a
 * row and looks up its widgets. It then picks a button layout from the item's sector total: a
 * single row for two or fewer sectors, or left and right columns for three or more. Each clickable
 * label builds a Find of type "pre" (region only, region plus one sector id, or neither) and
 * starts MainActivity with it and an inspireLink flag under a zoom animation. addAll appends items
 * and asks the list to redraw.
 */
package evraro.couk.evraro.adapters.listview.inspire;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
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
import evraro.couk.evraro.classes.InspireProvincias;
import evraro.couk.evraro.functions.Functions;

/**
 * Items are read through getItem, which uses the ArrayAdapter's storage, except the photo URL,
 * which is read from the inspires list kept in this class.
 */
public class InspireProvinciaAdapter extends ArrayAdapter<InspireProvincias> {
    /**
     * Used to resolve strings and to launch MainActivity from the click handlers, so it must stay
     * usable for as long as rows can be tapped.
     */
    private Context context;
    /**
     * The same list handed to the superclass; getView indexes it by position for the photo, so
     * position must be within its size.
     */
    private ArrayList<InspireProvincias> inspires;
    /**
     * Assigned only through setFragmentManager.
     */
    private FragmentManager fragmentManager;
    /**
     * These row widget fields are overwritten on every getView call, so between calls they refer
     * to the most recently bound row, not to any particular position.
     */
    private Button btnInfo3;
    private Button btnInfo2;
    private Button btnInfo1;
    /**
     * Holds btnInfo1, btnInfo2 and btnInfo3, and is the layout shown when an item has two or fewer
     * sectors.
     */
    private LinearLayout llInfoInspire;
    private Button btnInfo3Right;
    private Button btnInfo2Right;
    private Button btnInfo1Right;
    /**
     * Right column for items with more than two sectors: btnInfo1Right and btnInfo2Right take the
     * fourth and fifth sectors, and btnInfo3Right is the 'all' button.
     */
    private LinearLayout llInfoInspireRight;
    private Button btnInfo3Left;
    private Button btnInfo2Left;
    private Button btnInfo1Left;
    /**
     * Left column for items with more than two sectors; in that branch its three buttons always
     * take sectors 0, 1 and 2, in that order.
     */
    private LinearLayout llInfoInspireLeft;
    private TextView tvNumExperiencias;
    private TextView tvSeparator;
    private TextView tvTipoInspire;
    private ImageView ivInspire;
    private RelativeLayout rlInspire;
    /**
     * Log tag string for this adapter.
     */
    private static final String TAG = "evraro.log.InspireAdap";


    /**
     * Passes the row layout and the list to ArrayAdapter, which backs getItem, getCount and
     * addAll; the same list reference is also kept in inspires.
     */
    public InspireProvinciaAdapter( Context context, ArrayList<InspireProvincias> inspires) {
        super(context, R.layout.index_inspire_adapter, inspires);
        this.context = context;
        this.inspires = inspires;
    }

    /**
     * Builds or rebinds the row for position. The list calls it whenever a row comes into view, so
     * text, visibility, tags and listeners must be set here on every call, or a reused row keeps
     * the previous item's values.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = view;

        // A new row is inflated only when the list hands back no recycled view; otherwise the old
        // row is rebound in place.
        if (view == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Inflated without a parent, so the view is not attached here; the list attaches the
            // returned row itself.
            v = vi.inflate(R.layout.index_inspire_adapter, null);
        }

        // Lookups run for recycled and new rows alike, because the fields are shared across rows
        // and must point at this row's widgets before any of them is changed.
        btnInfo3 = (Button) v.findViewById(R.id.btn_info_3);
        btnInfo2 = (Button) v.findViewById(R.id.btn_info_2);
        btnInfo1 = (Button) v.findViewById(R.id.btn_info_1);
        llInfoInspire = (LinearLayout) v.findViewById(R.id.ll_info_inspire);
        btnInfo3Right = (Button) v.findViewById(R.id.btn_info_3_right);
        btnInfo2Right = (Button) v.findViewById(R.id.btn_info_2_right);
        btnInfo1Right = (Button) v.findViewById(R.id.btn_info_1_right);
        llInfoInspireRight = (LinearLayout) v.findViewById(R.id.ll_info_inspire_right);
        btnInfo3Left = (Button) v.findViewById(R.id.btn_info_3_left);
        btnInfo2Left = (Button) v.findViewById(R.id.btn_info_2_left);
        btnInfo1Left = (Button) v.findViewById(R.id.btn_info_1_left);
        llInfoInspireLeft = (LinearLayout) v.findViewById(R.id.ll_info_inspire_left);
        tvNumExperiencias = (TextView) v.findViewById(R.id.tv_num_experiencias);
        tvSeparator = (TextView) v.findViewById(R.id.tv_separator);
        tvTipoInspire = (TextView) v.findViewById(R.id.tv_tipo_inspire);
        ivInspire = (ImageView) v.findViewById(R.id.iv_inspire);
        rlInspire = (RelativeLayout) v.findViewById(R.id.rl_inspire);

        String url = "";
        // The photo URL comes from the inspires list at the same index that getItem uses for the
        // other fields.
        url = inspires.get(position).getFoto();

        // Hands the URL and this row's ImageView to the shared image helper.
        Functions.loadImage(url,ivInspire);

        // Center crop fills the image view and trims whatever overflows, keeping the photo's
        // proportions.
        ivInspire.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The region name label also works as a link that searches the whole region.
        tvTipoInspire.setText(getItem(position).getDescRegion());
        // Storing the index on the view lets the click handler find its item. Because the tag is
        // rewritten on every bind, a recycled row points at its new item.
        tvTipoInspire.setTag(position);
        tvTipoInspire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shadows the outer position with the value from the tag, then re-fetches the item
                // through getItem at click time, so the handler uses whatever the adapter holds at
                // that index when the label is tapped.
                int position = (int) v.getTag();

                // Region-only search: type "pre" with the region id set as the province, and no
                // sector.
                Find find = new Find();
                find.setType("pre");
                find.setIdProvincia(getItem(position).getIdRegion());

                Intent intent;
                intent = new Intent(context, MainActivity.class);

                // NEW_TASK lets startActivity run from a Context that is not an Activity, such as
                // an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("find", find);
                // Marks the launch as coming from this list; every handler in this adapter sets
                // the same extra to true.
                intent.putExtra("inspireLink", true);
                // Zoom-in is the animation for the entering activity and zoom-out the one for the
                // activity being left; the options bundle travels with the startActivity call.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                context.startActivity(intent, options.toBundle());
            }
        });

        // Joins the count and the localized label with a space; for example, a total of 12 gives
        // "12 " followed by the Experiencias string.
        tvNumExperiencias.setText(getItem(position).getTotalExperiencias()+" "+context.getString(R.string.Experiencias));

        // More than two sectors switches to the two-column layout; two or fewer use the single-row
        // layout in the else branch. The main row is hidden so that only one layout shows.
        if (getItem(position).getTotalSectores() > 2) {
            llInfoInspire.setVisibility(View.GONE);
            llInfoInspireLeft.setVisibility(View.VISIBLE);
            llInfoInspireRight.setVisibility(View.VISIBLE);

            // Three sectors fill the left column exactly, so the right column shows only its 'all'
            // button.
            if (getItem(position).getTotalSectores() == 3) {
                btnInfo1Right.setVisibility(View.GONE);
                btnInfo2Right.setVisibility(View.GONE);

                // Precondition: getDescsSector and getIdsSector must each hold at least
                // getTotalSectores entries, or these get calls throw IndexOutOfBoundsException.
                // Labels and ids are read at the same index, so both lists must be in the same
                // order.
                btnInfo1Left.setText(getItem(position).getDescsSector().get(0));
                btnInfo1Left.setTag(position);
                btnInfo1Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        // Uses the same index 0 as the label, so the tapped text and the searched
                        // sector id come from matching positions in the two lists.
                        find.setIdSector(getItem(position).getIdsSector().get(0));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                btnInfo2Left.setText(getItem(position).getDescsSector().get(1));
                btnInfo2Left.setTag(position);
                btnInfo2Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(1));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                // The third left button takes index 2, which completes the left column in every
                // two-column case.
                btnInfo3Left.setText(getItem(position).getDescsSector().get(2));
                btnInfo3Left.setTag(position);
                btnInfo3Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(2));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

            } else if (getItem(position).getTotalSectores() == 4) {
                // Four sectors: the fourth goes to the top right button and the second right slot
                // is hidden. For example, sectors A, B, C, D give A, B, C on the left and D plus
                // 'all' on the right.
                btnInfo1Right.setVisibility(View.VISIBLE);
                btnInfo1Right.setText(getItem(position).getDescsSector().get(3));
                btnInfo1Right.setTag(position);
                btnInfo1Right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(3));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                // Hidden here because a recycled row may come from an item with five or more
                // sectors, where this button was visible.
                btnInfo2Right.setVisibility(View.GONE);

                // The left-column binding repeats the three-sector case; only the right column
                // differs between the branches.
                btnInfo1Left.setText(getItem(position).getDescsSector().get(0));
                btnInfo1Left.setTag(position);
                btnInfo1Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(0));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                btnInfo2Left.setText(getItem(position).getDescsSector().get(1));
                btnInfo2Left.setTag(position);
                btnInfo2Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(1));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                btnInfo3Left.setText(getItem(position).getDescsSector().get(2));
                btnInfo3Left.setTag(position);
                btnInfo3Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(2));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });
            } else if (getItem(position).getTotalSectores() >= 5) {
                // Five or more sectors: both right slots are shown, with the sectors at indices 3
                // and 4. Sectors past the fifth get no button of their own.
                btnInfo1Right.setVisibility(View.VISIBLE);
                btnInfo2Right.setVisibility(View.VISIBLE);
                btnInfo1Right.setText(getItem(position).getDescsSector().get(3));
                btnInfo1Right.setTag(position);
                btnInfo1Right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(3));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                // Index 4 is the last sector with its own button; a total of 7 still shows only
                // indices 0 to 4.
                btnInfo2Right.setText(getItem(position).getDescsSector().get(4));
                btnInfo2Right.setTag(position);
                btnInfo2Right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(4));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                // Same left-column binding as the three- and four-sector branches, indices 0 to 2.
                btnInfo1Left.setText(getItem(position).getDescsSector().get(0));
                btnInfo1Left.setTag(position);
                btnInfo1Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(0));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                btnInfo2Left.setText(getItem(position).getDescsSector().get(1));
                btnInfo2Left.setTag(position);
                btnInfo2Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(1));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });

                btnInfo3Left.setText(getItem(position).getDescsSector().get(2));
                btnInfo3Left.setTag(position);
                btnInfo3Left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        Find find = new Find();
                        find.setType("pre");
                        find.setIdProvincia(getItem(position).getIdRegion());
                        find.setIdSector(getItem(position).getIdsSector().get(2));

                        Intent intent;
                        intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("find", find);
                        intent.putExtra("inspireLink", true);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        context.startActivity(intent, options.toBundle());
                    }
                });
            }

            // The 'all' button is bound for every two-column row whatever the sector count. It
            // carries no tag because its handler reads no item data.
            btnInfo3Right.setText(context.getString(R.string.Todas));
            btnInfo3Right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No province or sector is set, so the search is only by type, unlike the
                    // region label, which also sets the region.
                    Find find = new Find();
                    find.setType("pre");

                    Intent intent;
                    intent = new Intent(context, MainActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("find", find);
                    intent.putExtra("inspireLink", true);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                    context.startActivity(intent, options.toBundle());
                }
            });
        } else {
            // Single-row layout: both columns are hidden so only llInfoInspire remains. This also
            // undoes the state left by a recycled two-column row.
            llInfoInspire.setVisibility(View.VISIBLE);
            llInfoInspireLeft.setVisibility(View.GONE);
            llInfoInspireRight.setVisibility(View.GONE);

            // Zero or negative totals go to the else branch and hide both sector buttons. Within
            // this branch only 1 and 2 are possible, since larger totals took the two-column path.
            if(getItem(position).getTotalSectores() > 0){
                if (getItem(position).getTotalSectores() == 1) {
                    btnInfo1.setText(getItem(position).getDescsSector().get(0));
                    btnInfo1.setTag(position);
                    btnInfo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();

                            Find find = new Find();
                            find.setType("pre");
                            find.setIdProvincia(getItem(position).getIdRegion());
                            find.setIdSector(getItem(position).getIdsSector().get(0));

                            Intent intent;
                            intent = new Intent(context, MainActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("find", find);
                            intent.putExtra("inspireLink", true);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                            context.startActivity(intent, options.toBundle());
                        }
                    });
                    // One sector shows btnInfo1 and hides btnInfo2, which may still be visible
                    // from a recycled two-sector row.
                    btnInfo1.setVisibility(View.VISIBLE);
                    btnInfo2.setVisibility(View.GONE);
                } else if (getItem(position).getTotalSectores() == 2) {
                    btnInfo1.setText(getItem(position).getDescsSector().get(0));
                    btnInfo1.setTag(position);
                    btnInfo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();

                            Find find = new Find();
                            find.setType("pre");
                            find.setIdProvincia(getItem(position).getIdRegion());
                            find.setIdSector(getItem(position).getIdsSector().get(0));

                            Intent intent;
                            intent = new Intent(context, MainActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("find", find);
                            intent.putExtra("inspireLink", true);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                            context.startActivity(intent, options.toBundle());
                        }
                    });
                    btnInfo1.setVisibility(View.VISIBLE);
                    // With two sectors both buttons are filled: index 0 on btnInfo1 and index 1 on
                    // btnInfo2.
                    btnInfo2.setText(getItem(position).getDescsSector().get(1));
                    btnInfo2.setTag(position);
                    btnInfo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();

                            Find find = new Find();
                            find.setType("pre");
                            find.setIdProvincia(getItem(position).getIdRegion());
                            find.setIdSector(getItem(position).getIdsSector().get(1));

                            Intent intent;
                            intent = new Intent(context, MainActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("find", find);
                            intent.putExtra("inspireLink", true);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                            context.startActivity(intent, options.toBundle());
                        }
                    });
                    btnInfo2.setVisibility(View.VISIBLE);
                }
            }else{
               // With no sectors, only the 'all' button remains visible in the row.
               btnInfo1.setVisibility(View.GONE);
               btnInfo2.setVisibility(View.GONE);
            }

            // Same region-free 'all' search as btnInfo3Right, bound here for the single-row
            // layout.
            btnInfo3.setText(context.getString(R.string.Todas));
            btnInfo3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Find find = new Find();
                    find.setType("pre");

                    Intent intent;
                    intent = new Intent(context, MainActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("find", find);
                    intent.putExtra("inspireLink", true);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                    context.startActivity(intent, options.toBundle());
                }
            });
        }
        // Returns the new or recycled view, now showing the item at position.
        return v;
    }

    /**
     * Appends through ArrayAdapter, then notifies the list so it calls getView again for the
     * visible rows and picks up the new items.
     */
    @Override
    public void addAll(Collection<? extends InspireProvincias> collection) {
        super.addAll(collection);
        notifyDataSetChanged();
    }

    //SETTERS
    public void setFragmentManager(FragmentManager manager){
        // Overwrites any earlier manager; the argument is stored as given, including null.
        fragmentManager = manager;
    }
}
