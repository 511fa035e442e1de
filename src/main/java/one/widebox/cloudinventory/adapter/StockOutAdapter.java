/*
 * RecyclerView adapter for sale items being picked out. Each row shows the product name, the
 * ordered and counted quantities each followed by the product unit in full-width brackets, and the
 * barcode. The unit comes from the Product found by the item's productId on each bind, and the
 * holder caches the row's views.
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
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.SaleItemDto;
import one.widebox.cloudinventory.entities.Product;

public class StockOutAdapter extends RecyclerView.Adapter<StockOutAdapter.MyViewHolder> {

    private List<SaleItemDto> list;
    private LayoutInflater layoutInflater;

    public StockOutAdapter(Context context, List<SaleItemDto> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.stock_out_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SaleItemDto model = list.get(position);
        // Each item's productId must match a stored product, because getUnit is called on the
        // result directly.
        Product product = DaoManager.getProductHelper().findProduct(model.getProductId());
        holder.nameText.setText("商品：" + model.getProductName());
        // For quantity 5 and unit box this reads 出貨數量：5（box）.
        holder.quantityText.setText("出貨數量：" + model.getQuantity()+"（"+product.getUnit()+"）");
        holder.examinationQuantityText.setText("點貨數量：" + model.getExaminationQuantity()+"（"+product.getUnit()+"）");
        holder.barcodeText.setText("條碼：" + model.getProductBarcode());
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the views looked up once per inflated row. The ids must exist in stock_out_adapter.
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

    /**
     * Callback that takes an int size and a String number. setOnItemClickListener stores it in the
     * field declared at the end of the class.
     */
    public interface OnItemClickListener {
        void onItemClick(int size, String number);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
}
