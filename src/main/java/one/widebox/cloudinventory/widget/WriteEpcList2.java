/*
 * Lays out a second variant of the totals list shown after EPC tags are written, inflating
 * write_epc_list_2. Construction seeds the placeholder-only row collections and looks up a
 * ListView and a header label. Unlike the first variant, the label is left as the layout defines
 * it until setCommodityText fills it. Within this class no adapter is attached and no rows are
 * added.
 */
package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListCountAdapter;
import one.widebox.cloudinventory.dtos.DisplayDto;

/**
 * 寫入EPC-tags後＋楠總計列表,可刷新自體,傳遞event
 */
public class WriteEpcList2 extends LinearLayout {
    private ListView mTagRealList;
    private Context mContext;
    private OnItemSelectedListener mOnItemSelectedListener;
    private RealListCountAdapter mRealListAdapter;
    private Map<String, Integer> map;
    private Map<String, Integer> filterCollectionMap;
    private List<String> scannedEpcs;
    /**
     * 顯示內容
     */
    private List<DisplayDto> displayDtos;
    private WindowManager wm;
    private static final float SECTOR_FACTOR = 3.7f;
    private DisplayDto notDataDto;

    private TextView commodityText;//商品

    private boolean menuStatus;

    public WriteEpcList2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public WriteEpcList2(Context context) {
        super(context);
        initContext(context);
    }

    /**
     * Creates new collections and puts the "無記錄" placeholder row at index 0 of displayDtos, with
     * map pointing at it.
     */
    private void init() {
        map = new HashMap<>();
        filterCollectionMap = new HashMap<>();
        scannedEpcs = new ArrayList<>();
        displayDtos = new ArrayList<>();

        notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        displayDtos.add(notDataDto);
    }

    private void initContext(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.write_epc_list_2, this);

        init();

        /**
         * Bind the ListView
         */
        mTagRealList = findViewById(R.id.details_list_view);
        // Assigned during construction, so setCommodityText may be called any time after the view
        // exists.
        commodityText =  findViewById(R.id.epc_text);

    }

    /**
     * Prefixes the name with "商品：". For example, "Shirt" is shown as "商品：Shirt", and a null name
     * is shown as "商品：null" through string concatenation.
     */
    public void setCommodityText(String commodityName) {
        this.commodityText.setText("商品："+commodityName);
    }


    /**
     * Callback shape taking the clicked view, its position and its id. This class exposes no
     * setter for it.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View v, int position, long id);
    }


}
