/*
 * Shows full-width header views above a grid's items by wrapping the adapter. Each header takes
 * the first cell of its own row, and invisible spacer cells fill the rest of that row.
 * addHeaderView collects headers in a list, and setAdapter wraps the adapter only when that list
 * is not empty. onMeasure passes the grid's current column count to the wrapper, which then
 * recomputes positions and notifies observers. Each header sits in a container that measures
 * itself to the grid's inner width, so it spans all columns instead of one cell.
 */
package evraro.couk.evraro.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView con cabeceras: cada cabecera ocupa una fila entera, encima de los elementos del adapter.
 * Las cabeceras se añaden antes de setAdapter.
 */
public class HeaderGridView extends GridView {
    /**
     * Header containers in display order. HeaderAdapter reads this list live, so its position
     * maths depends on the list's current size.
     */
    private final ArrayList<FrameLayout> headers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View v) {
        // Wrapping the header in FullWidthLayout is what lets a single grid cell draw across the
        // whole row.
        FrameLayout contenedor = new FullWidthLayout(getContext());
        contenedor.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headers.add(contenedor);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers, or with a null adapter, the adapter is passed through unwrapped and
        // positions map one-to-one.
        if (!headers.isEmpty() && adapter != null) {
            super.setAdapter(new HeaderAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The column count is only known after the grid has measured, so it is pushed after
        // super.onMeasure. With auto-fit columns it can change between passes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /** Contenedor de la cabecera que se mide con el ancho de toda la rejilla. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the grid's last measured width minus its horizontal padding,
            // not from the cell-sized spec the grid passes in.
            int ancho = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(ancho, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Hueco invisible de una fila de cabecera, con la altura de esta. */
    private static class Hueco extends View {
        private View header;

        Hueco(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is the cell width given. Height copies the header's measured height, so the
            // row is never shorter than its header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * Envuelve el adapter: por cada cabecera pone una fila (la cabecera y huecos invisibles
     * hasta completar las columnas) y después los elementos del adapter.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * Stays 1 until the grid has measured. setNumColumns ignores values below 1.
         */
        private int numColumns = 1;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (numColumns >= 1 && this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int numHeaderPositions() {
            // Each header occupies a whole row. With 2 headers and 3 columns, the first 6
            // positions are header cells.
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return numHeaderPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item, and later positions are shifted back. With 6 header
            // cells, position 6 is item 0 of the wrapped adapter.
            int pos = position - numHeaderPositions();
            return pos >= 0 ? adapter.getItem(pos) : null;
        }

        @Override
        public long getItemId(int position) {
            int pos = position - numHeaderPositions();
            return pos >= 0 ? adapter.getItemId(pos) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header rows are never enabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int pos = position - numHeaderPositions();
            return pos >= 0 && adapter.isEnabled(pos);
        }

        @Override
        public int getViewTypeCount() {
            // Un tipo más para los huecos de las filas de cabecera
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int pos = position - numHeaderPositions();
            if (pos >= 0) {
                return adapter.getItemViewType(pos);
            }
            // The other cells of a header row get the extra spacer type, numbered just past the
            // wrapped adapter's types, so spacers never share recycled views with items.
            if (position % numColumns != 0) {
                return adapter.getViewTypeCount();
            }
            // The first cell of each header row returns the header itself, typed as header/footer
            // so the grid does not recycle it.
            return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int pos = position - numHeaderPositions();
            if (pos >= 0) {
                return adapter.getView(pos, convertView, parent);
            }
            // Row index of the header. With 3 columns, positions 3, 4 and 5 all belong to header
            // 1.
            FrameLayout header = headers.get(position / numColumns);
            if (position % numColumns == 0) {
                return header;
            }
            // GridView toma la altura de la fila del último elemento: el hueco mide lo que la cabecera
            Hueco hueco = convertView instanceof Hueco ? (Hueco) convertView : new Hueco(parent.getContext());
            hueco.header = header;
            return hueco;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The observer is also registered on the wrapped adapter, so that adapter's data
            // changes refresh the grid directly.
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
