/*
 * Backs the search page by showing scanned EPC codes grouped by product barcode, with a count per
 * row, in the order barcodes were first seen. refreshList resolves each EPC through DaoManager,
 * then increments the row located through map or appends a new one. The adapter works on the same
 * displayDtos list, which dataClear also resets in place, so the adapter keeps seeing current
 * data. Row clicks are translated into the row's EPC list, name and barcode. filter1 and filter2
 * store a menu flag and push it to the adapter.
 */
package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListCountAdapter;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;

/**
 * 搜尋頁面，掃描後顯示資料列表,可刷新自體,傳遞event
 */

public class TagRealSearchList extends LinearLayout {

    private ListView mTagRealList;
    private Context mContext;
    private OnItemSelectedListener mOnItemSelectedListener;
    private RealListCountAdapter mRealListAdapter;
    /**
     * Barcode to row index in displayDtos, starting with the placeholder under "無記錄" at index 0.
     */
    private Map<String, Integer> map;
    /**
     * Created in init and emptied in dataClear together with the other state.
     */
    private Map<String, Integer> filterCollectionMap;
    /**
     * Every EPC passed to refreshList, in order and with repeats.
     */
    private List<String> scannedEpcs;
    private List<DisplayDto> displayDtos;
    private WindowManager wm;
    private static final float SECTOR_FACTOR = 3.7f;
    private DisplayDto notDataDto;

    private boolean menuStatus;

    public TagRealSearchList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public TagRealSearchList(Context context) {
        super(context);
        initContext(context);
    }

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
        LayoutInflater.from(context).inflate(R.layout.tag_real_search_list, this);

        init();

        /**
         * Bind the ListView
         */
        mTagRealList = findViewById(R.id.tag_real_list_view);
        // Starting flag for the adapter comes from the "preferences_menuStatus" preference,
        // default true.
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true);
        mRealListAdapter = new RealListCountAdapter(mContext, displayDtos, menuStatus);
        mTagRealList.setAdapter(mRealListAdapter);

        mTagRealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemSelectedListener != null) {
                    int size = displayDtos.size();
                    // Positions are counted from the end. With the placeholder and two products
                    // (size 3), position 0 reads the most recently added product at index 2, and
                    // position 2 reads the placeholder.
                    DisplayDto displayDto = displayDtos.get(size - position - 1);
                    String sku = displayDto.getSku();
                    String name = displayDto.getName();
                    List<String> epcs = displayDto.getEpcs();
                    // The cast holds for rows built by refreshList, whose EPC lists are created as
                    // ArrayList.
                    mOnItemSelectedListener.onItemSelected((ArrayList<String>) epcs, name, sku);
                }
            }
        });
    }

    /**
     * 傳遞點選商品項目
     */

    public interface OnItemSelectedListener {
        void onItemSelected(ArrayList<String> epcList, String name, String sku);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * The flag is not read. The call only redraws.
     */
    public void refreshItem(Boolean itemStatus) {
        mRealListAdapter.notifyDataSetChanged();
    }


    /**
     * Each call costs two lookups, EPC to ProductEPC and product id to Product. The stored
     * menuStatus is updated, but the adapter is not told here.
     */
    public final void refreshList(String epc, boolean menuStatus) {
        this.menuStatus = menuStatus;
        ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
        Long productId = productEPC.getProductId();
        Product product = DaoManager.getProductHelper().findProduct(productId);

        String sku = product.getBarcode();
        String name = product.getName();

        scannedEpcs.add(epc);

        // Rows here never move, so the indexes stored in map stay valid until dataClear.
        if (map.containsKey(sku)) {
            Integer index = map.get(sku);
            DisplayDto displayDto = displayDtos.get(index);
            Integer num = displayDto.getNum();
            num++;
            displayDto.setNum(num);
            displayDto.getEpcs().add(epc);
        } else {
            List<String> epcs = new ArrayList<>();
            epcs.add(epc);
            DisplayDto dto = new DisplayDto();
            dto.setSku(sku);
            dto.setId(product.getId());
            dto.setName(name);
            dto.setNum(1);
            dto.setEpcs(epcs);
            map.put(sku, displayDtos.size());
            displayDtos.add(dto);
        }
        mRealListAdapter.notifyDataSetChanged();
    }


    /*Filtration and sorting，過濾排序,1*/
    public void filter1(boolean menuStatus) {
        // Both filter methods behave the same: they keep the flag and pass it to the adapter. Rows
        // are neither removed nor reordered.
        this.menuStatus = menuStatus;
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    /*Filtration and sorting，過濾排序,2*/
    public void filter2(boolean menuStatus) {
        this.menuStatus = menuStatus;
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }


    /**
     * Clears in place instead of allocating, because the adapter holds these same list objects.
     * Afterwards only the placeholder remains, at index 0.
     */
    public void dataClear() {
        map.clear();
        filterCollectionMap.clear();
        scannedEpcs.clear();
        displayDtos.clear();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        displayDtos.add(notDataDto);

        mRealListAdapter.notifyDataSetChanged();
    }

}
