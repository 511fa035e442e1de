/*
 * RecyclerView adapter that lists SaleOrder records with their number, customer and remark. A tap
 * on a row reports that order's id through OnItemClickListener. The row layout's view ids carry
 * other names, so the holder maps remark, number and customer onto quantity_text, name_text and
 * barcode_text.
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
import one.widebox.cloudinventory.entities.SaleOrder;
import one.widebox.cloudinventory.internal.StringHelper;

public class SaleOrderAdapter extends RecyclerView.Adapter<SaleOrderAdapter.MyViewHolder> {

    private List<SaleOrder> list;
    private LayoutInflater layoutInflater;

    public SaleOrderAdapter(Context context, List<SaleOrder> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.sale_order_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SaleOrder model = list.get(position);
        holder.noText.setText("進貨單號：" + model.getNo());
        holder.customerText.setText("客戶：" + model.getCustomer());
        // When StringHelper reports the remark as blank, an empty value is shown after the label.
        holder.remarkText.setText("備註：" + (StringHelper.isBlank(model.getRemark()) ? "":model.getRemark()));
        // The listener is set on every bind, so a recycled row reports the id of the order it now
        // shows. The listener must be set before the first tap because it is called directly.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(model.getId());
            }
        });
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemRoot;
        TextView remarkText;
        TextView noText;
        TextView customerText;

        MyViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_root);
            remarkText = itemView.findViewById(R.id.quantity_text);
            noText = itemView.findViewById(R.id.name_text);
            customerText = itemView.findViewById(R.id.barcode_text);
        }
    }

    /**
     * Receives the Long id of the tapped SaleOrder.
     */
    public interface OnItemClickListener {
        void onItemClick(Long id);
    }
}
