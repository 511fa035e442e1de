/*
 * Compound LinearLayout that inflates the search_list layout and finds its list view and
 * product-name text. It also creates collections seeded with a "無記錄" placeholder row. Both
 * constructors pass through initContext, which must inflate before any child lookup. After
 * construction, setCommodityText is the only public way to change what is displayed.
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

public class SearchsList extends LinearLayout {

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

    public SearchsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public SearchsList(Context context) {
        super(context);
        initContext(context);
    }

    /**
     * The placeholder's index is read while displayDtos is still empty, so the map records 0,
     * where the placeholder then lands.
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
     * search_list is inflated, but the ids looked up are details_list_view and epc_text, so that
     * layout must define both ids. Otherwise the fields stay null.
     */
    private void initContext(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.search_list, this);
        init();

        mTagRealList = findViewById(R.id.details_list_view);
        commodityText = findViewById(R.id.epc_text);
    }

    /**
     * Works once construction has returned, since commodityText is set in initContext. A null name
     * appears as "null" after the prefix.
     */
    public void setCommodityText(String commodityName) {
        commodityText.setText("商品：" + commodityName);
    }

    /**
     * Carries a selected row's view, position and id, mirroring the values ListView passes on an
     * item click.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position, long id);
    }


}
