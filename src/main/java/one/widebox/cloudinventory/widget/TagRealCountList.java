package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListCountAdapter;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.dtos.StocktakingRequestDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;

/**
 * Collects scanned EPCs, groups them into rows keyed by sku, and shows a sorted copy of those
 * rows.
 */
public class TagRealCountList extends LinearLayout {
    private Context mContext;

    private RealListCountAdapter mRealListAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;

    private Map<String, Integer> map;
    private List<String> epcs;

    /**
     * displayDtos keeps insertion order, so the indices stored in map stay valid.
     * sortedDisplayDtos is the list the adapter shows.
     */
    private List<DisplayDto> displayDtos, sortedDisplayDtos;
    private ListView mTagRealList;
    private DisplayDto notDataDto;
    private boolean menuStatus;


    public TagRealCountList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public TagRealCountList(Context context) {
        super(context);
        initContext(context);
    }

    private void init() {
        //使某事物对应其在集合中的索引存储进Map
        map = new HashMap<>();
        epcs = new ArrayList<>();
        //显示的数据集合
        displayDtos = new ArrayList<>();
        //进行动态排序后展示的集合
        sortedDisplayDtos = new ArrayList<>();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        displayDtos.add(notDataDto);

    }

    private void initContext(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tag_real_count_list, this);
        init();
        mTagRealList = findViewById(R.id.tag_real_list_view);
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true);
        // The adapter is bound to the sortedDisplayDtos object. That list is only cleared and
        // refilled, never reassigned, so the adapter keeps seeing it.
        mRealListAdapter = new RealListCountAdapter(mContext, sortedDisplayDtos, menuStatus);
        mTagRealList.setAdapter(mRealListAdapter);
        mTagRealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemSelectedListener != null) {
                    int length = sortedDisplayDtos.size();
                    // The row position is counted from the end of sortedDisplayDtos. With 3 rows,
                    // position 0 picks index 2.
                    DisplayDto displayDto = sortedDisplayDtos.get(length - position - 1);
                    String sku = displayDto.getSku();
                    String name = displayDto.getName();
                    List<String> rowEpcs = displayDto.getEpcs();
                    mOnItemSelectedListener.onItemSelected((ArrayList<String>) rowEpcs, name, sku);
                }
            }
        });
    }


    //往RealListAdapter里添加数据并将所有数据排序后显示
    public final void refreshList(String epc, Product product, boolean isCheck) {
        // This only stores the flag. The adapter's menu status changes only through filter1 or
        // filter2.
        menuStatus = isCheck;
        // The grouping key is the product's barcode, so each product gets its own row.
        String sku = product.getBarcode();
        String name = product.getName();
        LogUtils.d("RefreshLog-" + product.toString());
        // Every EPC is appended, duplicates included. getData emits one request per entry.
        epcs.add(epc);
        //map集合里是否已经存那个东西
        if (map.containsKey(sku)) {
            Integer index = map.get(sku);
            DisplayDto dto = displayDtos.get(index);
            dto.setNum(dto.getNum() + 1);
            dto.getEpcs().add(epc);
        } else {
            List<String> rowEpcs = new ArrayList<>();
            rowEpcs.add(epc);
            DisplayDto dto = new DisplayDto();
            dto.setSku(sku);
            dto.setId(product.getId());
            dto.setName(name);
            dto.setNum(1);
            dto.setEpcs(rowEpcs);
            //global数据集合的index即dto将存放的index
            //将sku对应集合中索引存储进map
            map.put(sku, displayDtos.size());
            displayDtos.add(dto);
        }
        // The sorted view is rebuilt from scratch on every call. It shares the DisplayDto objects
        // with displayDtos, and the order comes from DisplayDto's own comparison.
        sortedDisplayDtos.clear();
        sortedDisplayDtos.addAll(displayDtos);
        Collections.sort(sortedDisplayDtos);

        mRealListAdapter.notifyDataSetChanged();
    }


    //清空所有标签记录
    public void dataClear() {
        // Restores the initial state with the placeholder at index 0. sortedDisplayDtos stays empty
        // until the next refreshList, so the list shows no rows.
        map.clear();
        epcs.clear();
        displayDtos.clear();
        sortedDisplayDtos.clear();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        displayDtos.add(notDataDto);
        mRealListAdapter.notifyDataSetChanged();
    }

    //生成数据
    public List<StocktakingRequestDto> getData() {
        List<StocktakingRequestDto> requestDtos = new ArrayList<>();
        // The results follow scan order, with one database lookup per EPC.
        for (int i = 0; i < epcs.size(); i++) {
            StocktakingRequestDto dto = new StocktakingRequestDto();
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epcs.get(i));
            dto.setProductId(productEPC.getProductId());
            LogUtils.d("CreateStocktakingLog-2s=" + productEPC.toString());
            requestDtos.add(dto);
        }
        return requestDtos;
    }

    //视图切换
    public void filter1(boolean isCheck) {
        menuStatus = isCheck;
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    //视图切换
    public void filter2(boolean isCheck) {
        menuStatus = isCheck;
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ArrayList<String> epcList, String name, String sku);
    }

    public void setOnItemSelectedListener(
            OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }
}
