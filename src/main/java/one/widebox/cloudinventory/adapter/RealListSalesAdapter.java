/*
 * Newest-first ListView adapter for the sales layout. It follows the count-list pattern, but shows
 * the count as a plain number and does no product lookup. A ListItemView holder kept in each row's
 * tag avoids repeated view lookups. menuStatus, which setMenuStatus can change, shortens the count
 * by one, so the oldest entry at index 0 is left out of the displayed rows.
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
import one.widebox.cloudinventory.dtos.DisplayDto;

public class RealListSalesAdapter extends BaseAdapter {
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

    public RealListSalesAdapter(Context context, List<DisplayDto> list, boolean menuStatus) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.menuStatus = menuStatus;
    }

    @Override
    public int getCount() {
        // With four entries and menuStatus true the count is 3, and the rows show indices 3, 2 and
        // 1. A change made through setMenuStatus takes effect once the list view is told that the
        // data changed.
        return menuStatus ? list.size() - 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the entry.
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
        RealListSalesAdapter.ListItemView listItemView = null;

        if (convertView == null) {
            listItemView = new RealListSalesAdapter.ListItemView();
            //获取list_item布局文件的视图
            convertView = mInflater.inflate(R.layout.tag_real_list_sales_item, null);
            //获取自定义控件
            listItemView.item_root = convertView.findViewById(R.id.item_root);
            listItemView.sku_text = convertView.findViewById(R.id.sku_text);
            listItemView.name_text = convertView.findViewById(R.id.name_text);
            listItemView.count_text = convertView.findViewById(R.id.count_text);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // For a recycled row, the holder saved by setTag is reused.
            listItemView = (RealListSalesAdapter.ListItemView) convertView.getTag();
        }
        int len = list.size();
        // The index len - position - 1 maps the first row to the last list element.
        DisplayDto displayDto = list.get(len - position - 1);
        String sku = displayDto.getSku();
        String name = displayDto.getName();
        Integer num = displayDto.getNum();
        //设置文字
        listItemView.sku_text.setText(sku);
        listItemView.name_text.setText(name);
        // String.valueOf on the Integer renders a null count as the text null.
        listItemView.count_text.setText(String.valueOf(num));

        return convertView;
    }
}
