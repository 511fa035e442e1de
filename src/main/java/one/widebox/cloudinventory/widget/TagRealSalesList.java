package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListSalesAdapter;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;

/**
 * 庫存單（銷售單）,可刷新自體,傳遞event
 */

public class TagRealSalesList extends LinearLayout {

    private Context mContext;
    private OnItemSelectedListener mOnItemSelectedListener;
    private RealListSalesAdapter mRealListAdapter;
    /**
     * Indexes into displays1, the insertion-ordered rows; displays2 is a sorted copy rebuilt from
     * it.
     */
    private Map<String, Integer> map;
    private boolean menuStatus;

    private DisplayDto notDataDto;
    /**
     * 顯示內容
     */
    private List<DisplayDto> displays1;
    /**
     * The list the adapter shows. It must stay the same instance, so it is only cleared and
     * refilled, never reassigned.
     */
    private List<DisplayDto> displays2;
    private List<String> epcs;

    public TagRealSalesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public TagRealSalesList(Context context) {
        super(context);
        initContext(context);
    }

    private void init() {
        map = new HashMap<>();
        epcs = new ArrayList<>();
        displays1 = new ArrayList<>();
        displays2 = new ArrayList<>();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        int size = displays1.size();
        map.put("無記錄", size);
        // The placeholder goes into displays1 only, so nothing shows until the first refreshList
        // copies it into displays2.
        displays1.add(notDataDto);
    }

    private void initContext(Context context) {
        mContext = context;


        LayoutInflater.from(context).inflate(R.layout.tag_real_count_list, this);

        init();

        /**
         * Bind the ListView
         */
        ListView mTagRealList = findViewById(R.id.tag_real_list_view);
        // Display mode comes from the "preferences_menuStatus" preference and is true when that
        // preference is unset.
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true);
        mRealListAdapter = new RealListSalesAdapter(mContext, displays2, menuStatus);
        mTagRealList.setAdapter(mRealListAdapter);

        mTagRealList.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnItemSelectedListener != null) {
                int size = displays2.size();
                // Rows are mapped back from the end. With 3 rows, position 0 reads displays2[2]
                // and position 2 reads displays2[0].
                DisplayDto displayDto = displays2.get(size - position - 1);
                String sku = displayDto.getSku();
                String name = displayDto.getName();
                List<String> epcs = displayDto.getEpcs();

                // The cast holds for rows built in refreshList, whose EPC lists are ArrayLists.
                // The receiver gets the row's own list, not a copy.
                mOnItemSelectedListener.onItemSelected((ArrayList<String>) epcs, name, sku);
            }
        });
    }

    /*sales*/
    public interface OnItemSelectedListener {
        void onItemSelected(ArrayList<String> epcList, String name, String sku);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public final void refreshList(String epc, boolean menuStatus) {
        this.menuStatus = menuStatus;
        ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
        Long productId = productEPC.getProductId();
        Product product = DaoManager.getProductHelper().findProduct(productId);
        String sku = product.getBarcode();
        String name = product.getName();
        // Duplicates are not filtered; a repeated EPC is counted again and sent again by getData.
        epcs.add(epc);

        if (map.containsKey(sku)) {
            Integer index = map.get(sku);
            DisplayDto displayDto = displays1.get(index);
            Integer num = displayDto.getNum();
            num++;
            displayDto.setNum(num);
            List<String> epcs = displayDto.getEpcs();
            epcs.add(epc);
        } else {
            List<String> epcs = new ArrayList<>();
            epcs.add(epc);
            DisplayDto dto = new DisplayDto();
            dto.setSku(sku);
            dto.setName(name);
            dto.setNum(1);
            dto.setEpcs(epcs);
            int size = displays1.size();
            map.put(sku, size);
            displays1.add(dto);
        }

        // Sorting a copy leaves displays1 in insertion order, so the indexes in map stay valid
        // while the shown order follows DisplayDto's natural ordering.
        displays2.clear();
        displays2.addAll(displays1);
        Collections.sort(displays2);

        mRealListAdapter.notifyDataSetChanged();
    }

    public void dateClear() {
        // Clears in place so the adapter keeps its list. Afterwards displays2 is empty and only
        // displays1 holds the placeholder.
        map.clear();
        epcs.clear();
        displays1.clear();
        displays2.clear();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        int size = displays1.size();
        map.put("無記錄", size);
        displays1.add(notDataDto);
        mRealListAdapter.notifyDataSetChanged();
    }

    public List<ProductEPCRequestDto> getData() {
        // Does one database lookup per scanned EPC, in scan order; with no scans it returns an
        // empty list.
        List<ProductEPCRequestDto> list = new ArrayList<>();
        for (int i = 0; i < epcs.size(); i++) {
            ProductEPCRequestDto dto = new ProductEPCRequestDto();
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epcs.get(i));
            dto.setProductEPCId(productEPC.getId());
            dto.setProductId(productEPC.getProductId());
            dto.setCode(productEPC.getCode());
            LogUtils.d("CreateStocktakingLog-2s=" + productEPC.toString());
            list.add(dto);
        }
        return list;
    }

}
