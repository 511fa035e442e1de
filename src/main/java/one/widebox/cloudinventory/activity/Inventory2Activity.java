/*
 * Runs a stocktaking screen where a camera preview feeds barcode decodes into handleDecode. Each
 * known product opens a quantity dialog, and confirmed counts collect in a list shown by a
 * RecyclerView, which is later posted to a web service with a remark. The status flag lets only
 * one decode be handled at a time. startRunnable clears it and, three seconds later, asks the
 * decode handler to restart preview and decoding. The camera opens in onResume when the surface
 * already exists, otherwise in surfaceCreated; onPause stops the decode handler, closes the camera
 * and releases the beep player.
 */
package one.widebox.cloudinventory.activity;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.InventoryAdapter;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.ButtonHandler;
import one.widebox.cloudinventory.components.SoftKeyBoardListener;
import one.widebox.cloudinventory.components.camera.CameraManager;
import one.widebox.cloudinventory.components.camera.ViewfinderView;
import one.widebox.cloudinventory.components.decoding.InventoryActivityHandler;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.InventoryDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.utils.DialogUtil;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;
import one.widebox.cloudinventory.webservice.WebServiceClient;

/**
 * 新增相机处理
 */
public class Inventory2Activity extends ProtectedActivity implements SurfaceHolder.Callback {

    private ViewfinderView viewfinderView;
    public TextView countText;
    public Integer count;
    public TextView createStockBtn;

    /**
     * Gate for decode handling: handleDecode ignores results while this is true, and it stays true
     * while a quantity or submit dialog is open until startRunnable or the confirm path clears it.
     */
    private boolean status;
    private String webServiceName;

    /**
     * Tracks whether the preview surface currently exists, so onResume knows whether to open the
     * camera itself or wait for surfaceCreated.
     */
    private boolean hasSurface;
    private InventoryActivityHandler inventoryActivityHandler;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer mediaPlayer;
    /**
     * Counted rows shown by the adapter and sent on submit; the list object is shared with the
     * adapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    private List<InventoryDto> mList;
    private InventoryAdapter adapter;
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Product ids already present in mList; showDialog uses the result of add to choose between
     * appending a new row and updating the existing one.
     */
    private final Set<Long> idDataSet = new HashSet<>();
    public Long purchaseOrderId;
    Handler mHandler = new Handler();
    /**
     * Posted by startRunnable to resume scanning; while paused the decode handler is null, so the
     * call throws and the exception is only printed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                inventoryActivityHandler.restartPreviewAndDecode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory2);
        AppManager.getAppManager().addActivity(this);

        initToolbar();

        // Must run before onResume, which reaches the camera through CameraManager.get() in
        // initCamera.
        CameraManager.init(getApplication());
        initView();

        // An empty product table only shows a toast; the screen stays open and scanning still
        // starts, but every lookup will miss.
        List<Product> products = DaoManager.getProductHelper().listAllProduct();
        if (products.size() == 0) {
            showToast("沒有商品數據，請更新商品");
            return;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = findViewById(R.id.scanner_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // 該活動暫停，但SurfaceView 未被銷毀。這說明callback 的 surfaceCreated() 方法不會被調用，
            //所以需要手動初始化camera。
            initCamera(surfaceHolder);
        } else {
            //安裝callback 并等待 surfaceCreated() 初始化 camera。
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on every resume, so a decode handler built by initCamera receives null for both.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off, and initBeepSound then builds no
        // player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        initBeepSound();
        vibrate = true;

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the reference matters because initCamera only builds a new decode handler when
        // this is null.
        if (inventoryActivityHandler != null) {
            inventoryActivityHandler.quitSynchronously();
            inventoryActivityHandler = null;
        }
        CameraManager.get().closeDriver();
        // The beep player is released here and built again by initBeepSound on resume.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
        // The toolbar's navigation action closes this screen through AppManager.
        initToolbar("盤點", v -> AppManager.getAppManager().finishActivity());
    }

    private void initView() {
        mList = new ArrayList<>();
        status = false;

        viewfinderView = findViewById(R.id.viewfinder_content);
        countText = findViewById(R.id.count_text);
        createStockBtn = findViewById(R.id.btn_createStock);
        count = 0;
        hasSurface = false;

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new InventoryAdapter(this, mList);
        recyclerView.setAdapter(adapter);
        // Long-pressing a row asks whether to delete that product from the count.
        adapter.setLongClickListener(position -> {
            InventoryDto inventoryDto = mList.get(position);
            AlertDialog alertDialog = new AlertDialog.Builder(Inventory2Activity.this)
                    .setTitle("是否刪除" + inventoryDto.getProductName() + "？")
                    .setCancelable(false)
                    .setPositiveButton(mContext.getResources().getString(R.string.general_confirm), (dialog, which) -> {
                        // Dropping the id lets a later scan of the same product append a fresh row
                        // instead of updating a deleted one.
                        idDataSet.remove(inventoryDto.getProductId());
                        mList.remove(position);
                        adapter.notifyDataSetChanged();

                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());

                    })
                    .setNegativeButton(mContext.getResources().getString(R.string.general_cancel), (dialog, which) -> {
                        KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                        dialog.dismiss();
                    })
                    .create();
            // Reaches the dialog's private mAlert object and replaces its mHandler with a
            // ButtonHandler bound to this dialog; any failure, such as a missing field, is
            // swallowed and the dialog is shown unchanged.
            try {
                Field field = alertDialog.getClass().getDeclaredField("mAlert");
                field.setAccessible(true);
                // 获得mAlert变量的Field
                Object obj = field.get(alertDialog);
                // 获得mAlert变量
                field = obj.getClass().getDeclaredField("mHandler");
                // 修改mHandler变量
                field.setAccessible(true);
                field.set(obj, new ButtonHandler(alertDialog));
                // 将mHandler变量换成自己的Handler
            } catch (Exception e) {
            }
            alertDialog.show();
            DialogUtil.settingDialogStyle(alertDialog, mContext);
            KeyboardUtils.hideKeyboard(Inventory2Activity.this);
            SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
        });

        //监听软件盘的弹出和隐藏
        SoftKeyBoardListener.setListener(Inventory2Activity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // Both keyboard callbacks do the same thing: hide the keyboard and reapply sticky full
            // screen.
            @Override
            public void keyBoardShow(int height) {
                //键盘弹起处理
                KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
            }

            @Override
            public void keyBoardHide(int height) {
                //键盘关闭处理
                KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
            }
        });

        //上報盤点
        createStockBtn.setOnClickListener(v -> {
            // Blocks decoding while the submit dialogs are open; each cancel, empty-list or
            // offline path reopens scanning through startRunnable.
            status = true;
            // With nothing counted, the prompt's two buttons both just resume scanning.
            if (mList.size() == 0) {
                AlertDialog alertDialog = DialogUtil.simpleDialog(mContext, "提示", "請盤點後再提交", null, getString(R.string.general_confirm), getString(R.string.general_cancel), (dialog, which) -> {
                    startRunnable();
                    KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                    SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                }, (dialog, which) -> {
                    startRunnable();
                    KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                    SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                });
                alertDialog.show();
                DialogUtil.settingDialogStyle(alertDialog, mContext);
                return;
            }
            // Total shown for confirmation is the sum of entered quantities, e.g. rows of 5 and 3
            // give "總數量：8".
            int count = 0;
            for (InventoryDto dto : mList) {
                count += dto.getExaminationQuantity();
            }
            View inputView = LayoutInflater.from(Inventory2Activity.this).inflate(R.layout.dialog_remark, null);
            final EditText editText = inputView.findViewById(R.id.edit_text);
            AlertDialog alertDialog = DialogUtil.simpleDialog(mContext, "請確認", "總數量：" + count, inputView, getString(R.string.general_confirm), getString(R.string.general_cancel), (dialog, which) -> {
                // Offline, nothing is sent and scanning resumes.
                if (!NetUtils.isAvailable(mContext)) {
                    showToast(R.string.general_network_errors);
                    startRunnable();
                    return;
                }
                String remark = editText.getText().toString();
                webServiceName = "createStocktaking";
                showProgressDialog();
                // The gate stays closed while the request runs; onSuccessFromRequest leaves the
                // screen and onAdditionalFromRequest reopens scanning.
                new WebServiceClient().createStocktakingPost(remark, mList,  handler);
                KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
            }, (dialog, which) -> {
                startRunnable();
                KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
            });
            alertDialog.show();
            DialogUtil.settingDialogStyle(alertDialog, mContext);
        });
    }

    /**
     * 初始化相機
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the camera cannot be opened, this is reported and no decode handler is created,
            // so nothing is decoded until the next resume.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            showToast("無法開啟相機");
            return;
        }
        // A handler kept from before is reused; after onPause it is null, so a new one is created.
        if (inventoryActivityHandler == null) {
            inventoryActivityHandler = new InventoryActivityHandler(this, decodeFormats, characterSet);
        }
    }

    private void initBeepSound() {
        // Builds the player once per resume, and only when beeps are allowed; onPause releases it.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once the data source is set, before prepare runs.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A null player makes playBeepSoundAndVibrate skip the sound.
                mediaPlayer = null;
            }
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused or when the camera failed to open in initCamera.
     */
    public Handler getInventory2ActivityHandler() {
        return inventoryActivityHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    // 處理解碼結果
    public void handleDecode(Result result, Bitmap barcode) {
        // Closing the gate first makes later decodes ignored until the dialog or a failure path
        // reopens it.
        if (!status) {
            status = true;
            String barcodeString = result.getText();
            // Blank decode text is reported the same way as an unknown product: beep, toast, and a
            // rescan after three seconds.
            if (TextUtils.isEmpty(barcodeString)) {
                showToast("庫存無該商品。");
                playBeepSoundAndVibrate();
                startRunnable();
                return;
            }
            Product product = DaoManager.getProductHelper().findProductByBarcode(barcodeString);
            // A product with no id is treated as not stocked.
            if (product.getId() == null) {
                showToast("庫存無該商品。");
                playBeepSoundAndVibrate();
                startRunnable();
                return;
            }
            // The gate stays closed here; the quantity dialog's buttons decide when scanning
            // resumes.
            showDialog(barcodeString, product);
        }
    }

    private void showDialog(String barcodeString, Product product) {
        View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_report_stock_in, null);
        final EditText editText = inputView.findViewById(R.id.edit_text);
        TextView nameText = inputView.findViewById(R.id.name_text);
        nameText.setText(product.getName() + "");
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inputView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EditText inputNumber = inputView.findViewById(R.id.et_input_number);
                        String number = inputNumber.getText().toString();
                        // With blank input, or a number too long for an int, this returns
                        // without clearing the gate or restarting decoding.
                        if (StringHelper.isBlank(number) || number.length() > 9) {
                            showToast("請填寫單件成本");
                            return;
                        }
                        // Add returns false for a product already counted, so scanning product A
                        // with 5 and then again with 3 leaves one row for A holding 3, not 8.
                        if (idDataSet.add(product.getId())) {
                            // The row is filled from a fresh lookup by the same barcode, not from
                            // the product passed in.
                            Product scannedProduct = DaoManager.getProductHelper().findProductByBarcode(barcodeString);
                            InventoryDto inventoryDto = new InventoryDto();
                            inventoryDto.setProductId(scannedProduct.getId());
                            inventoryDto.setExaminationQuantity(Integer.valueOf(number));
                            inventoryDto.setProductBarcode(scannedProduct.getBarcode());
                            inventoryDto.setProductName(scannedProduct.getName());
                            inventoryDto.setQuantity(scannedProduct.getQuantity());
                            mList.add(inventoryDto);
                        } else {
                            // Every row whose barcode matches gets the new quantity, replacing the
                            // old one.
                            for (int i = 0; i < mList.size(); i++) {
                                if (barcodeString.equals(mList.get(i).getProductBarcode())) {
                                    mList.get(i).setExaminationQuantity(Integer.valueOf(number));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Clearing the gate here and again in startRunnable means decodes can be
                        // handled again right away, before the delayed restart runs.
                        status = false;
                        startRunnable();
                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling adds nothing and reopens scanning after the same three-second
                        // delay.
                        startRunnable();
                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(Inventory2Activity.this);
                        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                    }
                })
                .create();
        // Same private handler swap as in the delete dialog; its failures are ignored too.
        try {
            Field field = alertDialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            // 获得mAlert变量的Field
            Object obj = field.get(alertDialog);
            // 获得mAlert变量
            field = obj.getClass().getDeclaredField("mHandler");
            // 修改mHandler变量
            field.setAccessible(true);
            field.set(obj, new ButtonHandler(alertDialog));
            // 将mHandler变量换成自己的Handler
        } catch (Exception e) {
        }
        alertDialog.show();
        DialogUtil.settingDialogStyle(alertDialog, this);
        // Opens the keyboard on the edit_text field, while the quantity itself is read from
        // et_input_number.
        KeyboardUtils.openKeyBoard(editText, this);
        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
    }

    private void startRunnable() {
        status = false;
        // Reopens the gate at once but restarts preview and decoding only after 3000 ms.
        mHandler.postDelayed(runnable, 3000);
    }

    /**
     * 掃描時發出嗶嗶聲
     */
    private void playBeepSoundAndVibrate() {
        // Only called on the two miss paths in handleDecode, so successful scans make no sound
        // here.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 播放完畢後回到開頭，以便下次重新播放
     */
    private final MediaPlayer.OnCompletionListener beepListener = mediaPlayer -> mediaPlayer.seekTo(0);


    /**
     * After a successful upload the activity stack returns to MainActivity, so this screen's
     * counts are not kept.
     */
    @Override
    protected void onSuccessFromRequest(String message) {
        showToast("提交成功");
        AppManager.getAppManager().backToActivity(MainActivity.class);
    }

    @Override
    protected void onAdditionalFromRequest() {
        showToast("操作失敗，請重新提交。");
        startRunnable();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Opens the camera only on the first creation; onResume covers the case where the surface
        // already exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so the next onResume registers the callback again instead of opening the camera
        // on a surface that is gone.
        hasSurface = false;
    }
}
