/*
 * RecyclerView adapter for purchase items being received. Each row shows the product text, the
 * expected and received quantities with the unit, and the barcode. The unit comes from a Product
 * fetched by the item's productId on every bind. Gift items get a marker appended to the product
 * text.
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
import one.widebox.cloudinventory.dtos.PurchaseItemDto;
import one.widebox.cloudinventory.entities.Product;

public class StockInAdapter extends RecyclerView.Adapter<StockInAdapter.MyViewHolder> {

    private List<PurchaseItemDto> list;
    private LayoutInflater layoutInflater;

    public StockInAdapter(Context context, List<PurchaseItemDto> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.stock_in_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        PurchaseItemDto model = list.get(position);
        // The lookup runs on every bind, so each time a row scrolls into view the product helper
        // is queried again.
        Product product = DaoManager.getProductHelper().findProduct(model.getProductId());
        // When no product matches, binding stops here and the holder keeps the text it last had.
        // For a new holder that is the layout's defaults; for a recycled one it is another row's
        // values.
        if(product==null){
            return;
        }
        // The unit follows the name with no separator. A name Tea with unit box gives 商品：Teabox.
        String productDetails = "商品：" + model.getProductName()  + product.getUnit();
        // Gift items get （贈品） appended after the unit.
        if(model.isGift()){
            productDetails+="（贈品）";
        }
        holder.nameText.setText(productDetails);
        holder.quantityText.setText("預計進倉數量：" + model.getQuantity()+ " (" + product.getUnit()+ ")");
        holder.examinationQuantityText.setText("進倉數量：" + model.getExaminationQuantity()+ " (" + product.getUnit()+ ")");
        holder.barcodeText.setText("條碼：" + model.getProductBarcode());

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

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

}
