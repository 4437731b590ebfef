/*
 * Shows a scrolling list of Inspire items handed over in the launching intent and fetches further
 * pages as the user reaches the end. onCreate reads the "inspires" list, sends an "Inspire" event
 * to the app's analytics tracker, wires the two close controls and binds an InspireAdapter to the
 * main list. The scroll listener and setNumPage share numPage, the last page requested. Each new
 * page is loaded by an InspireTask that is given the same adapter.
 */
package evraro.couk.evraro.activities.inspire;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.inspire.InspireAdapter;
import evraro.couk.evraro.async.inspire.InspireTask;
import evraro.couk.evraro.classes.Inspire;

public class InspireActivity extends AppCompatActivity {
    private static final String TAG = "evraro.log.InspireAct";

    //Layout
    private ArrayList<Inspire> inspires;
    private ListView lvInspireTotal,lvInspireFilter;

    private boolean isLoading = false;
    //Variables scroll
    private Integer numPage = 1;
    private Integer totalInspire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_inspire);

        // The list arrives as a Parcelable extra and is passed directly to the adapter below.
        inspires = getIntent().getParcelableArrayListExtra("inspires");
        this.totalInspire = getIntent().getIntExtra("totalInspire", 0);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Inspire");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inspire")
                .setAction("Main")
                .setLabel("Inspire")
                .build());


        ImageView ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition
                        .zoom_in_back, R.transition.zoom_out_back);
            }
        });

        RelativeLayout rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition
                        .zoom_in_back, R.transition.zoom_out_back);
            }
        });

        // The layout provides a second, filter list that this screen keeps hidden; only
        // lvInspireTotal is populated.
        lvInspireFilter = (ListView) findViewById(R.id.lv_inspire_filter);
        lvInspireFilter.setVisibility(View.GONE);

        lvInspireTotal = (ListView) findViewById(R.id.lv_inspire_total);

        final InspireAdapter inspireAdapter = new InspireAdapter(getApplicationContext(), inspires);

        inspireAdapter.setFragmentManager(getSupportFragmentManager());
        lvInspireTotal.setAdapter(inspireAdapter);

        lvInspireTotal.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the end of the list, load the next page of 16 items
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    Log.v(TAG, String.valueOf(totalItemCount));
                    InspireTask task;
                    // A new page is requested only when the loaded count fills every page asked
                    // for so far, which also blocks duplicate requests while one is pending. With
                    // numPage 1 and 16 rows, 16 >= 16 asks for page 2; later scroll events test 16
                    // >= 32 and do nothing until rows are added. If page 2 brings only 4 rows, the
                    // total of 20 keeps 20 >= 32 false and no more pages are requested.
                    if (totalItemCount >= ((numPage) * 16)) {
                        setNumPage(numPage+1);
                        task = new InspireTask(getApplicationContext());
                        task.setScrolled(true);
                        task.setInspireAdapter(inspireAdapter);
                        task.setNumPage(numPage);
                        task.execute();
                    }

                }
            }
        });

    }
    /**
     * Updates the page counter that the scroll listener reads on its next end-of-list check.
     */
    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }
}
