/*
 * Feeds a ListView with one row per WriteEpcDisplayDto, showing its new EPC and a write status
 * taken from the DTO's status and localStatus strings. Rows reuse their views through the
 * convertView and tag holder pattern. The adapter is the click listener for each status label and
 * hands the clicked view, tagged with its row position, to the registered
 * InnerItemOnclickListener.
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
import one.widebox.cloudinventory.dtos.WriteEpcDisplayDto;

public class WriteEpcListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<WriteEpcDisplayDto> list;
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
        // Called with no null check, so setOnInnerItemOnClickListener must run before any status
        // label can be clicked.
        mListener.itemClick(v);
    }

    public WriteEpcListAdapter(Context context, List<WriteEpcDisplayDto> list, boolean menuStatus) {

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
        // Returns the boxed position rather than the DTO.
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
        if (convertView == null) {
            listItemView = new ListItemView();
            // Only the sku and status views are read from the write_epc_item_2 layout, and the sku
            // view shows the EPC.
            convertView = mInflater.inflate(R.layout.write_epc_item_2, null);
            listItemView.sku_text = convertView.findViewById(R.id.sku_text);
            listItemView.status_text = convertView.findViewById(R.id.status_text);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        WriteEpcDisplayDto displayDto = list.get(position);
        String newEpc = displayDto.getNewEpc();
        String status = displayDto.getStatus();
        String localStatus = displayDto.getLocalStatus();
        listItemView.sku_text.setText("epc：" + newEpc);
        // Checked in order: localStatus VAILD with status NEW gives 已寫入, VAILD with VAILD gives
        // 有效, localStatus NEW gives 未寫入 whatever the status, and any other pair leaves the label
        // empty. Calling equals on the literals keeps null strings from throwing. For example,
        // localStatus NEW with status VAILD shows 未寫入.
        String statusText = "";
        if("VAILD".equals(localStatus) && "NEW".equals(status)){
            statusText = "已寫入";
        } else if("VAILD".equals(localStatus) && "VAILD".equals(status)){
            statusText = "有效";
        } else if("NEW".equals(localStatus) ){
            statusText = "未寫入";
        }
        // The label is always set, even to an empty string, so a reused row never keeps the
        // previous row's status.
        listItemView.status_text.setText(statusText);
        listItemView.status_text.setOnClickListener(this);
        listItemView.status_text.setTag(position);

        return convertView;
    }

    public final class ListItemView {
        public LinearLayout item_root;
        public TextView sku_text;
        public TextView status_text;

    }
}
