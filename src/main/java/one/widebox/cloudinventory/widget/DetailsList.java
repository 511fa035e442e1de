/*
 * Compound LinearLayout that inflates the details_list layout and finds its list view and
 * product-name text. It also creates collections seeded with a "無記錄" placeholder row. Both
 * constructors go through initContext, which inflates before looking up child views. After
 * construction, setCommodityText is the only public way to change what is shown.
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

public class DetailsList extends LinearLayout {

    private static final float SECTOR_FACTOR = 3.7f;
    private Context mContext;

    private RealListCountAdapter mRealListAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;

    private Map<String, Integer> map, filterCollectionMap;
    private List<String> scannedEpcs;
    private List<DisplayDto> displayDtos;
    private ListView mTagRealList;
    private TextView commodityText;
    private boolean menuStatus;
    private DisplayDto notDataDto;
    private WindowManager wm;

    public DetailsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DetailsList(Context context) {
        super(context);
        initContext(context);
    }

    /**
     * The placeholder's map index is taken before it is added, so it maps to 0, its position in
     * displayDtos.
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

    /**
     * Inflation must come first, because the child views that findViewById looks up only exist
     * once inflate has attached them to this layout.
     */
    private void initContext(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.details_list, this);
        init();

        mTagRealList = findViewById(R.id.details_list_view);
        commodityText = findViewById(R.id.epc_text);
    }

    /**
     * commodityText is assigned during construction, so this works as soon as the view exists. A
     * null name shows as "null" after the prefix.
     */
    public void setCommodityText(String commodityName) {
        commodityText.setText("商品：" + commodityName);
    }

    /**
     * Reports a selected row's view, position and id, the same values ListView's item-click
     * callback supplies.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position, long id);
    }


}
