/*
 * RecyclerView adapter that turns each InventoryDto into a row showing the product name, stock
 * quantity, counted quantity and barcode. The holder looks up the row's text views once per
 * inflated row. onBindViewHolder fills those views and wires a long press that reports the row
 * position to an optional LongClickListener set by the caller.
 */
package one.widebox.cloudinventory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.dtos.InventoryDto;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.MyViewHolder> {

    private List<InventoryDto> list;
    private LayoutInflater layoutInflater;
    private LongClickListener longClickListener;

    public InventoryAdapter(Context context, List<InventoryDto> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.inventory_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        InventoryDto model = list.get(position);
        holder.nameText.setText("商品：" + model.getProductName());
        holder.quantityText.setText("倉存數量：" + model.getQuantity());
        holder.examinationQuantityText.setText("盤點數量：" + model.getExaminationQuantity());
        holder.barcodeText.setText("條碼：" + model.getProductBarcode());
        holder.itemRoot.setOnClickListener(v -> {

        });
        // Returning false leaves the long press unconsumed. position is the index at bind time, so
        // the adapter must be notified after inserts or removals for the reported index to keep
        // matching list.
        holder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener is optional. With none set, a long press is simply ignored.
                if (longClickListener != null) {
                    longClickListener.LongClickListener(position);
                }
                return false;
            }
        });
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked to read from it.
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the row's views so that binding avoids repeated findViewById calls. The ids must
     * exist in inventory_adapter.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemRoot;
        TextView quantityText;
        TextView nameText;
        TextView barcodeText;
        TextView examinationQuantityText;


        MyViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_root);
            quantityText = itemView.findViewById(R.id.quantity_text);
            nameText = itemView.findViewById(R.id.name_text);
            barcodeText = itemView.findViewById(R.id.barcode_text);
            examinationQuantityText = itemView.findViewById(R.id.examination_quantity_text);
        }
    }

    public interface LongClickListener {
        void LongClickListener(int position);
    }
}
