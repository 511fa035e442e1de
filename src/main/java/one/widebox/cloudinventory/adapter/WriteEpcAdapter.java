/*
 * Feeds a ListView with one row per DisplayDto, showing the product name, its sku and a fixed 查看
 * label. Row views are reused through the convertView and tag holder pattern. The adapter itself
 * is the click listener for each row's status label, and it hands the clicked label to the
 * InnerItemOnclickListener, which can read the row position from the label's tag.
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

public class WriteEpcAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DisplayDto> list;
    private boolean menuStatus;
    private InnerItemOnclickListener mListener;

    /**
     * 设置按钮点击监听
     *
     * @param listener
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    /**
     * 按钮点击监听接口
     *
     */
    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }

    @Override
    public void onClick(View v) {
        // No null check here, so a listener must be registered before any status label can be
        // clicked.
        mListener.itemClick(v);
    }

    public WriteEpcAdapter(Context context, List<DisplayDto> list, boolean menuStatus) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.menuStatus = menuStatus;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the DisplayDto, so getItem(3) yields 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMenuStatus(boolean menuStatus) {
        this.menuStatus = menuStatus;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        // Child views are inflated and looked up only for a new row; a reused row brings its
        // holder back from its tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            // Inflating with a null parent means the root's layout parameters in the XML are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.write_epc_item, null);
            listItemView.sku_text = convertView.findViewById(R.id.sku_text);
            listItemView.name_text = convertView.findViewById(R.id.name_text);
            listItemView.status_text = convertView.findViewById(R.id.status_text);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        DisplayDto displayDto = list.get(position);
        listItemView.name_text.setText("商品：" + displayDto.getName());
        listItemView.sku_text.setText("sku ：" + displayDto.getSku());
        listItemView.status_text.setText("查看");
        listItemView.status_text.setOnClickListener(this);
        // The position is stored on the label at every bind, so a label moved from row 2 to row 7
        // then carries tag 7.
        listItemView.status_text.setTag(position);

        return convertView;
    }

    public final class ListItemView {
        public LinearLayout item_root;
        public TextView sku_text;
        public TextView name_text;
        public TextView status_text;

    }
}
