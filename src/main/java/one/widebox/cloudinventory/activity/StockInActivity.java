/*
 * Scans barcodes with the camera to record how many units of each line of a purchase order arrive,
 * then submits the counts. StockInActivityHandler decodes preview frames and calls handleDecode,
 * which checks that the product exists and is on the order, then opens a quantity dialog that
 * writes into mList. The status flag blocks new scan results while one is being handled or a
 * dialog is open. startRunnable clears it and restarts decoding 3000 ms later. The submit button
 * sums the entered quantities and sends mList with a remark through WebServiceClient. The camera
 * opens in onResume or surfaceCreated and is closed, with the beep player, in onPause.
 */
package one.widebox.cloudinventory.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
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
import one.widebox.cloudinventory.adapter.StockInAdapter;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.ButtonHandler;
import one.widebox.cloudinventory.components.camera.CameraManager;
import one.widebox.cloudinventory.components.camera.ViewfinderView;
import one.widebox.cloudinventory.components.decoding.StockInActivityHandler;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.PurchaseItemDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.PurchaseItem;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.internal.ToastUtils;
import one.widebox.cloudinventory.utils.DialogUtil;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;
import one.widebox.cloudinventory.webservice.WebServiceClient;

public class StockInActivity extends ProtectedActivity implements SurfaceHolder.Callback {

    public SurfaceView surfaceView;
    public Context mContext;
    private ViewfinderView viewfinderView;
    private StockInActivityHandler stockinActivityHandler;
    /**
     * True while a decode result, quantity dialog or submit is in progress; handleDecode ignores
     * results until startRunnable or the dialog's confirm path sets it back to false.
     */
    private boolean status;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to open the camera
     * at once or wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Both stay null: onResume sets them to null and nothing else assigns them, so
     * StockInActivityHandler always receives null for each.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer mediaPlayer;
    private static final float BEEP_VOLUME = 0.10f;
    private StockInAdapter adapter;
    /**
     * Shared by reference with StockInAdapter; initData refills it in place so the adapter keeps
     * showing the same list.
     */
    List<PurchaseItemDto> mList;
    /**
     * Defaults to 0 when the intent carries no purchaseOrderId extra.
     */
    public Long purchaseOrderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_in);
        mContext = this;

        AppManager.getAppManager().addActivity(this);

        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());

        CameraManager.init(getApplication());
        initToolbar();
        // initView must run before initData, because it creates mList and the adapter that
        // initData fills.
        initView();

        purchaseOrderId = getIntent().getLongExtra("purchaseOrderId",0L);
        List<Product>  products = DaoManager.getProductHelper().listAllProduct();
        // With no products the order lines are not loaded, so mList stays empty and the submit
        // button finds a total of 0.
        if (products.size()==0){
            showToast("沒有商品數據，請更新商品");
        }else {
            initData();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
        initToolbar("進倉", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(StockInActivity.this);
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    private final Set<String> data = new HashSet<>();

    private void initView() {
        mList = new ArrayList<>();
        status = false;
        viewfinderView = findViewById(R.id.viewfinder_content);
        surfaceView = findViewById(R.id.scanner_view);
        hasSurface = false;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new StockInAdapter(this,mList);
        recyclerView.setAdapter(adapter);

        TextView nextBtn = findViewById(R.id.btn_createStock);
        nextBtn.setOnClickListener(v -> {

            // Setting status blocks scan handling while the confirmation dialog is open; both
            // dialog buttons and the zero-total path restart scanning.
            status = true;
            int count = 0;
            // Sums the entered quantities of all lines; for example, lines with 3 and 2 give
            // "總數量：5", and all zeros give 0, which stops before any dialog.
            for (PurchaseItemDto dto : mList){
                count = count +dto.getExaminationQuantity();
            }
           if(count == 0){
               showToast(getString(R.string.stock_in_data_null));
               startRunnable();
               return;
           }else {
               final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_remark, null);
               EditText editText = inputView.findViewById(R.id.edit_text);
               AlertDialog alertDialog = DialogUtil.simpleDialog(mContext, "請確認",
                       "總數量：" + count,
                       inputView,
                       getString(R.string.general_confirm),
                       getString(R.string.general_cancel),
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // Without a network nothing is sent, and scanning resumes.
                               if (!NetUtils.isAvailable(mContext)) {
                                   showToast(R.string.general_network_errors);
                                   startRunnable();
                                   return;
                               } else {
                                   showProgressDialog();
                                   String remark = editText.getText().toString();
                                   // status stays true after sending, so scans are ignored until
                                   // startRunnable runs again, as onAdditionalFromRequest does.
                                   new WebServiceClient().updateStockInPost(mList,purchaseOrderId,remark,handler);
                                   SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                               }
                           }
                       }
                       ,
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               startRunnable();
                               SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                           }
                       }
               );

               alertDialog.show();
               DialogUtil.settingDialogStyle(alertDialog,this);
           }
        });
    }

    private void initData(){
        mList.clear();
        // Reloads the order's lines from the database each time, dropping any quantities entered
        // before.
        List<PurchaseItem> purchaseItems = DaoManager.getPurchaseItemHelper().listPurchaseItemById(purchaseOrderId);
        mList.addAll(convertPurchaseItemDto(purchaseItems));
        adapter.notifyDataSetChanged();
    }


    private List<PurchaseItemDto> convertPurchaseItemDto(List<PurchaseItem> purchaseItems){
        List<PurchaseItemDto> list = new ArrayList<>();
        for (PurchaseItem purchaseItem : purchaseItems){
            PurchaseItemDto dto = new PurchaseItemDto();
            dto.setId(purchaseItem.getId());
            dto.setPurchaseOrderId(purchaseItem.getPurchaseOrderId());
            dto.setSequence(purchaseItem.getSequence());
            dto.setProductId(purchaseItem.getProductId());
            dto.setProductBarcode(purchaseItem.getProductBarcode());
            dto.setProductName(purchaseItem.getProductName());
            dto.setQuantity(purchaseItem.getQuantity());
            // Entered counts always start at 0, so the submit total reflects only what was scanned
            // in this screen.
            dto.setExaminationQuantity(0);
            dto.setGift(purchaseItem.isGift());
            list.add(dto);
        }
        return list;
    }


    @Override
    protected void onResume() {

        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface can still exist and surfaceCreated will not fire again, so the
        // camera is opened here directly; otherwise the callback opens it later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal (silent or vibrate) turns the beep off; vibration
        // stays on regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    /**
     * 异步回调成功
     *
     * @param response 回调的源文本
     */
    @Override
    protected void onSuccessFromRequest(String response) {
        LogUtils.d4k("stockInLog-1-");
        ToastUtils.makeShortToast(mContext,getString(R.string.info_oper_success));
        // After a successful submit the user returns to MainActivity.
        AppManager.getAppManager().backToActivity(MainActivity.class);

    }
    /**
     * 附加异步回调失败
     *
     */
    @Override
    protected void onAdditionalFromRequest() {
        ToastUtils.makeShortToast(mContext,getString(R.string.info_oper_fail));
        // On failure scanning resumes after the usual delay, and mList keeps the entered
        // quantities for another try.
        startRunnable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera driver closes, and nulling it makes
        // initCamera build a new one on the next resume.
        if (stockinActivityHandler != null) {
            stockinActivityHandler.quitSynchronously();
            stockinActivityHandler = null;
        }
        CameraManager.get().closeDriver();
        // The beep player is released here and built again by initBeepSound on resume.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // An open failure is reported and no decode handler is created. The runnable's restart
        // call then fails and is caught there.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            showToast("無法開啟相機");
            return;
        } catch (RuntimeException e) {
            showToast("無法開啟相機");
            return;
        }
        // A new decode handler is made only when none exists, so a second initCamera call keeps
        // the current one.
        if (stockinActivityHandler == null) {
            stockinActivityHandler = new StockInActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps the camera from being opened twice for the same surface when onResume
        // has already done it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 初始化声音
     */
    private void initBeepSound() {
        // Runs only when beeping is allowed and no player exists; if preparing fails the player is
        // set to null, and playBeepSoundAndVibrate then only vibrates.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }


    /**
     * Returns null while paused or after the camera failed to open.
     */
    public Handler getStockInActivityHandler() {
        return stockinActivityHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    public void handleDecode(Result result, Bitmap barcode) {
        // Results that arrive while status is true are dropped without a beep.
        if (status == false) {
            status = true;
            playBeepSoundAndVibrate();
            String barcodeCode = result.getText();
            LogUtils.d4k("stockinLog-1-"+barcodeCode);
            if (TextUtils.isEmpty(barcodeCode)){
                showToast("庫存無該商品。");
                startRunnable();
                return;
            } else {
                // A missing product is recognised by a null id, so this lookup must return an
                // object, not null. An unknown barcode beeps twice: once above, once below.
                Product product = DaoManager.getProductHelper().findProductByBarcode(barcodeCode);
                LogUtils.d4k("stockinLog-2-"+product.toString());
                if (product.getId()==null){
                    showToast("庫存無該商品。");
                    playBeepSoundAndVibrate();
                    startRunnable();
                    return;
                }
                List<PurchaseItem> purchaseItems = DaoManager.getPurchaseItemHelper().listPurchaseItemById(purchaseOrderId);
                // Once a matching line is found inOrder stays true and later lines are not
                // compared; an order with no lines leaves it false.
                Boolean inOrder = false;
                for (PurchaseItem purchaseItem : purchaseItems){
                    if (!inOrder){
                        inOrder = purchaseItem.getProductBarcode().equals(barcodeCode);
                    }
                }
                LogUtils.d4k("stockinLog-3-"+inOrder);
                if (!inOrder){
                    showToast("進貨單無該商品。");
                    playBeepSoundAndVibrate();
                    startRunnable();
                    return;
                }
                // status remains true while the dialog is open, so no other scan is handled until
                // a button is pressed.
                showDialog(barcodeCode,product);

            }
        }
    }

    private void showDialog(String barcode,Product product) {
        final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_report_stock_in, null);
        EditText editText = inputView.findViewById(R.id.edit_text);
        TextView nameText = inputView.findViewById(R.id.name_text);
        nameText.setText("" + product.getName());

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(inputView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText inputNumber = inputView.findViewById(R.id.et_input_number);
                        String number = inputNumber.getText().toString();
                        // A blank entry leaves the dialog open and scanning paused until the user
                        // enters a number or cancels.
                        if (StringHelper.isBlank(number)) {
                            showToast("請填寫單件成本");
                            return;
                        } else {
                            // Every line with this barcode gets the entered value, which replaces
                            // any earlier value instead of adding to it. Each line's quantity is
                            // an upper bound, checked on all lines before any is changed. For
                            // example, with 10 expected, 12 is rejected and 10 is accepted. A
                            // number too long for an int exceeds every line.
                            for (int i = 0;i<mList.size();i++){
                                PurchaseItemDto purchaseItemDto = mList.get(i);
                                if (purchaseItemDto.getProductBarcode().equals(barcode)){
                                    Integer quantity = mList.get(i).getQuantity();
                                    if (number.length() > 9 || quantity<Integer.parseInt(number)){
                                        showToast("進倉數量不能超出預計進倉數量");
                                        return;
                                    }
                                }
                            }
                            // Runs only when the check above passed for every matching line.
                            for (int i = 0;i<mList.size();i++){
                                PurchaseItemDto purchaseItemDto = mList.get(i);
                                if (purchaseItemDto.getProductBarcode().equals(barcode)){
                                    purchaseItemDto.setExaminationQuantity(Integer.parseInt(number));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Clearing status here and in startRunnable means scan handling is
                            // allowed again at once, while the decoder restart itself waits 3000
                            // ms.
                            status = false;
                            KeyboardUtils.hideKeyboard(StockInActivity.this);
                            SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                            startRunnable();
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(StockInActivity.this);
                        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                        startRunnable();
                        dialog.dismiss();
                    }
                })
                .create();
        // Swap the dialog's internal button handler so the positive button does not always close it
        try {
            // Any reflection failure is swallowed, and the dialog keeps its default button
            // handling.
            Field field = dialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(dialog);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            field.set(obj, new ButtonHandler(dialog));
        } catch (Exception ex) {
        }
        dialog.show();
        DialogUtil.settingDialogStyle(dialog,this);
        KeyboardUtils.openKeyBoard(editText, this);
        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
    }

    /**
     * Created on the main thread with the activity, so the delayed runnable runs there too.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                stockinActivityHandler.restartPreviewAndDecode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every call posts another run, so two calls in a row schedule two restarts 3000 ms out.
     */
    final void startRunnable() {
        status = false;
        mHandler.postDelayed(runnable, 3000);
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Each call vibrates for 200 ms whenever vibrate is true, which onResume always sets.
            vibrator.vibrate(200L);
        }
    }

}
