/*
 * Shows purchase orders in a RecyclerView, one row per order with its number, supplier and remark,
 * each after a Chinese label. Rows are inflated from one layout and held by MyViewHolder, and
 * binding reads the order at the row's position from the list given to the constructor. Tapping a
 * row passes the order's id to the listener set through setOnItemClickListener, which must be set
 * before any row is tapped because the click handler calls it with no null check.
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
import one.widebox.cloudinventory.entities.PurchaseOrder;
import one.widebox.cloudinventory.internal.StringHelper;

public class StockPurchaseOrderAdapter extends RecyclerView.Adapter<StockPurchaseOrderAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private List<PurchaseOrder> list;
    private OnItemClickListener onItemClickListener;

    public StockPurchaseOrderAdapter(Context context, List<PurchaseOrder> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.stock_purchase_order_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PurchaseOrder model = list.get(position);
        holder.noText.setText("進貨單號：" + model.getNo());
        // When StringHelper.isBlank reports the remark blank, only the label is shown, with
        // nothing after it.
        holder.remarkText.setText("備註：" + (StringHelper.isBlank(model.getRemark())?"":model.getRemark()));
        holder.supplierText.setText("供貨商：" + model.getSupplier());
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the final model captured at bind time, so a reused holder
                // reports the order it was last bound to.
                onItemClickListener.onItemClick(model.getId());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound until a list is present.
        return list == null ? 0 : list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemRoot;
        TextView noText;
        TextView supplierText;
        TextView remarkText;

        MyViewHolder(View itemView) {
            super(itemView);
            // The remark, number and supplier fields are found under the ids quantity_text,
            // name_text and barcode_text respectively; those layout ids, not the field names,
            // decide where each value appears.
            itemRoot = itemView.findViewById(R.id.item_root);
            remarkText = itemView.findViewById(R.id.quantity_text);
            noText = itemView.findViewById(R.id.name_text);
            supplierText = itemView.findViewById(R.id.barcode_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Long id);
    }

}
