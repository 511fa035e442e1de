/*
 * ListView adapter for EPC search rows. Each row shows the EPC and a status label that reads 停止
 * when the entry's status is true and 搜索 otherwise. Taps on the label come to this adapter's
 * onClick, which hands the view to the registered InnerItemOnclickListener. The row position
 * travels in the label's tag, so the listener can find the entry in list. Rows are recycled
 * through a ListItemView holder kept in the view tag.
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
import one.widebox.cloudinventory.dtos.SearchDisplayDto;

public class SearchAdapter extends BaseAdapter implements View.OnClickListener {


    private boolean menuStatus;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<SearchDisplayDto> list;

    //创建ViewHolder
    public final class ListItemView {
        public LinearLayout item_root;
        public TextView sku_text;
        public TextView status_text;
    }

    /**
     * Receiver for taps on the status label. It must be set before any row is tapped, since
     * onClick calls it directly.
     */
    private InnerItemOnclickListener mListener;

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    public interface InnerItemOnclickListener {
        public void itemClick(View v);
    }

    @Override
    public void onClick(View v) {
        // The view passed on is the status label, and its tag holds the row position as an
        // Integer.
        mListener.itemClick(v);
    }

    public SearchAdapter(Context context, List<SearchDisplayDto> list, boolean menuStatus) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.menuStatus = menuStatus;
    }

    @Override
    public int getCount() {
        // Every entry is shown, and menuStatus plays no part in the count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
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

        if (convertView == null) {
            listItemView = new ListItemView();
            //获取list_item布局文件的视图
            convertView = mInflater.inflate(R.layout.search_item, null);
            //获取自定义控件
            listItemView.sku_text = convertView.findViewById(R.id.sku_text);
            listItemView.status_text = convertView.findViewById(R.id.status_text);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        SearchDisplayDto searchDisplayDto = list.get(position);
        String epc = searchDisplayDto.getEpc();
        boolean status = searchDisplayDto.isStatus();
        //设置文字
        listItemView.sku_text.setText("epc：" + epc);
        listItemView.status_text.setText(status ? "停止" : "搜索");
        // The listener and the tag are reset on each bind. Otherwise a recycled label would still
        // carry the position of the row it showed before.
        listItemView.status_text.setOnClickListener(this);
        listItemView.status_text.setTag(position);

        return convertView;
    }


}
