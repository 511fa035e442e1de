/*
 * ListView adapter that shows DisplayDto entries newest-first, each with its SKU, name and count.
 * The count is followed by the product's unit, which is fetched from the database on every bind.
 * Rows are recycled through a ListItemView holder stored in the view tag. When menuStatus is true
 * the count is one less than the list size. Combined with the reversed indexing in getView, this
 * hides the first element of the list.
 */
package one.widebox.cloudinventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.entities.Product;

public class RealListCountAdapter extends BaseAdapter {

    private boolean menuStatus;
    private LayoutInflater mInflater;


    private Context mContext;
    //数据源
    private List<DisplayDto> list;

    //自定义控件集合
    public final class ListItemView {
        public LinearLayout item_root;
        public TextView sku_text;
        public TextView name_text;
        public TextView count_text;

    }

    public RealListCountAdapter(Context context, List<DisplayDto> list, boolean menuStatus) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.menuStatus = menuStatus;
    }

    @Override
    public int getCount() {
        // Example: three entries with menuStatus true give a count of 2. Positions 0 and 1 then
        // show list[2] and list[1], and list[0] is not shown. A true menuStatus therefore expects
        // at least one entry.
        return menuStatus ? list.size() - 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DisplayDto.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMenuStatus(boolean menuStatus) {
        this.menuStatus = menuStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;

        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            //获取list_item布局文件的视图
            convertView = mInflater.inflate(R.layout.tag_real_list_count_item, null);
            //获取自定义控件
            listItemView.item_root = convertView.findViewById(R.id.item_root);
            listItemView.sku_text = convertView.findViewById(R.id.sku_text);
            listItemView.name_text = convertView.findViewById(R.id.name_text);
            listItemView.count_text = convertView.findViewById(R.id.count_text);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        int len = list.size();
        // This reverses the order. With len 5, position 0 shows the last element, index 4.
        DisplayDto displayDto = list.get(len - position - 1);

        String sku = displayDto.getSku();
        String name = displayDto.getName();
        Integer num = displayDto.getNum();
        // The product is queried on each bind. The dto's id must match a stored product, because
        // its unit is read directly below.
        Product product = DaoManager.getProductHelper().findProduct(displayDto.getId());
        //设置文字
        listItemView.sku_text.setText(sku);
        listItemView.name_text.setText(name);
        listItemView.count_text.setText(num+"（"+product.getUnit()+"）");

        return convertView;
    }


}
