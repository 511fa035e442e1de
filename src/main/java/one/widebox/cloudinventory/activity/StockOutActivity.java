/*
 * Scans product barcodes with the camera to record the quantities shipped on a sale order, then
 * submits them. onCreate loads the order's lines from the local database into mList, shown by the
 * adapter. The camera opens either in onResume or in surfaceCreated, which creates the decode
 * handler. Each decode arrives in handleDecode, and a dialog then sets the quantity on every line
 * with that barcode. The status flag stops a new decode while a dialog or submission is pending,
 * and startRunnable clears it and restarts decoding after a delay. The submit button totals the
 * quantities, asks for a remark and posts the whole list.
 */
package one.widebox.cloudinventory.activity;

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
import one.widebox.cloudinventory.adapter.StockOutAdapter;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.ButtonHandler;
import one.widebox.cloudinventory.components.camera.CameraManager;
import one.widebox.cloudinventory.components.camera.ViewfinderView;
import one.widebox.cloudinventory.components.decoding.StockOutActivityHandler;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.SaleItemDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.SaleItem;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.internal.ToastUtils;
import one.widebox.cloudinventory.utils.DialogUtil;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;
import one.widebox.cloudinventory.webservice.WebServiceClient;

public class StockOutActivity extends ProtectedActivity implements SurfaceHolder.Callback {

	private StockOutAdapter adapter;
	public SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	/**
	 * Read from the intent extra "saleOrderId"; it is 0 when the extra is absent.
	 */
	public Long saleOrderId;
	/**
	 * Lines of the current sale order; this same list instance is handed to the adapter and to the
	 * submit request, so it is cleared and refilled rather than replaced.
	 */
	List<SaleItemDto> mList;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * True while a scan result or the submit dialog is being handled; handleDecode ignores results
	 * until startRunnable or the quantity dialog sets it back to false.
	 */
	private boolean status;
	private StockOutActivityHandler stockOutActivityHandler;
	/**
	 * Private field with no use in the code below.
	 */
	private final Set<String> data = new HashSet<String>();
	Handler mHandler = new Handler();
	public ViewfinderView getViewfinderView() {return viewfinderView;}
	public Handler getStockOutActivityHandler(){ return stockOutActivityHandler;}

	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private MediaPlayer mediaPlayer;
	private static final float BEEP_VOLUME = 0.10f;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_out);
		AppManager.getAppManager().addActivity(this);
		initToolbar();
		SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
		CameraManager.init(getApplication());
		initView();
		// The order id must be set before initData, which looks up the lines by it.
		saleOrderId = getIntent().getLongExtra("saleOrderId", 0L);
		List<Product>products = DaoManager.getProductHelper().listAllProduct();
		// With no products stored, initData is skipped, so the list stays empty and any submit
		// stops at the zero-total check.
		if(products.size() == 0){
			showToast("沒有商品數據，請更新商品");
			return;
		}
		initData();
	}
	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
		initToolbar("出貨單詳情", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(StockOutActivity.this);
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	private void initView() {
		mList = new ArrayList<>();
		// Starts false so the first decode is accepted.
		status = false;
		viewfinderView = findViewById(R.id.viewfinder_content);
		surfaceView = findViewById(R.id.scanner_view);
		hasSurface = false;
		TextView nextBtn = findViewById(R.id.btn_createStock);
		nextBtn.setOnClickListener(v -> {
			// Blocks scan handling while the confirmation flow is open; every exit path below
			// calls startRunnable to clear it again.
			status = true;
			int count = 0;
			// The total is the sum of the entered quantities, not the ordered ones; lines of 3 and
			// 2 give 5, shown in the dialog as the total.
			for (SaleItemDto dto : mList) {
				count = count + dto.getExaminationQuantity();
			}
			if(count == 0){
				showToast(getString(R.string.stock_in_data_null));
				startRunnable();
				return;
			}
			final EditText editText;
			View inputView = LayoutInflater.from(StockOutActivity.this).inflate(R.layout.dialog_remark, null);
			editText = inputView.findViewById(R.id.edit_text);
			AlertDialog alertDialog =  DialogUtil.simpleDialog(StockOutActivity.this
					,"請確認"
					,"總數量："+count
					,inputView
					, getString(R.string.general_confirm)
					,getString(R.string.general_cancel)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without a network the request is not sent and scanning resumes; with
							// one, the result comes back through onSuccessFromRequest or
							// onAdditionalFromRequest.
							if (!NetUtils.isAvailable(StockOutActivity.this)){
								showToast(R.string.general_network_errors);
								startRunnable();
								return;
							}
							showProgressDialog();
							String remark = editText.getText().toString();
							// The remark is read when Confirm is pressed, so it holds whatever was
							// typed into the dialog's field by then.
							new WebServiceClient().updateStockOutPost(mList,saleOrderId,remark,handler);
							SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
						}
					}
					,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startRunnable();
							SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
						}
					});
			alertDialog.show();
			DialogUtil.settingDialogStyle(alertDialog,this);
		});
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		adapter = new StockOutAdapter(StockOutActivity.this, mList);
		recyclerView.setAdapter(adapter);
	}

	private void initData() {
		mList.clear();
		// Each line is rebuilt from the database with its entered quantity reset to 0 by convert.
		List<SaleItem> saleItems = DaoManager.getSaleItemHelper().listSaleItemById(saleOrderId);
		mList.addAll(convert(saleItems));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the fields of each SaleItem into a DTO, one per item and in the same order, with the
	 * entered quantity starting at 0.
	 */
	private List<SaleItemDto> convert(List<SaleItem> saleItems) {
		List<SaleItemDto> list = new ArrayList<>();
		SaleItemDto dto;
		for (SaleItem saleItem : saleItems) {
			dto = new SaleItemDto();
			dto.setSaleItemId(saleItem.getId());
			dto.setSaleOrderId(saleItem.getSaleOrderId());
			dto.setProductId(saleItem.getProductId());
			dto.setProductBarcode(saleItem.getProductBarcode());
			dto.setProductName(saleItem.getProductName());
			dto.setQuantity(saleItem.getQuantity());
			dto.setExaminationQuantity(0);
			list.add(dto);
		}
		return list;
	}


	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause the surface may still exist, and then surfaceCreated will not fire again,
		// so the camera is opened here directly.
		if (hasSurface) {
			initCamera(surfaceHolder);
		}else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// A null format list and character set are passed to the new decode handler in initCamera.
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on because vibrate is
		// set to true on every resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onSuccessFromRequest(String response) {
		LogUtils.d4k("s2Log-2");
		// On success the activity stack returns to MainActivity, which closes this screen.
		ToastUtils.makeShortToast(this, getString(R.string.info_oper_success));
		SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
		AppManager.getAppManager().backToActivity(MainActivity.class);
	}
	@Override
	protected void onAdditionalFromRequest() {
		// Runs when the request ends without success; only scanning is resumed and mList is left
		// as it was.
		startRunnable();
	}

	/**
	 * If opening the camera fails, this is reported and no decode handler is created, and later
	 * restarts from runnable throw and are caught there.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			showToast("無法開啟相機");
			return;
		} catch (RuntimeException e) {
			showToast("無法開啟相機");
			return;
		}
		// onPause nulls the handler, so each resume that opens the camera builds a new one.
		if (stockOutActivityHandler == null) {
			stockOutActivityHandler = new StockOutActivityHandler(this, decodeFormats,characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guarded so that a second callback cannot open the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (stockOutActivityHandler != null) {
			// The decode handler is stopped and cleared before the camera driver closes; clearing
			// it lets initCamera build a new handler on the next resume.
			stockOutActivityHandler.quitSynchronously();
			stockOutActivityHandler = null;
		}
		CameraManager.get().closeDriver();
		// The beep player is released here and built again by initBeepSound on resume.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Called with each decoded result; the first result after status clears is handled, and the
	 * rest are dropped until scanning is restarted.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		if(!status){
			status = true;
			// Beeps and vibrates on every accepted read, before the barcode is looked up.
			playBeepSoundAndVibrate();
			String barcode_num =rawResult.getText();
			if(TextUtils.isEmpty(barcode_num)){
				LogUtils.d4k("stockOutLog-1-"+barcode_num);
				startRunnable();
				return;
			}else{
				Product product = DaoManager.getProductHelper().findProductByBarcode(barcode_num);
				LogUtils.d4k("stockOutLog-2-"+barcode_num+","+product.toString());
				// A product with a null id counts as unknown: the feedback repeats and scanning
				// resumes after the delay, with no change to the list.
				if(product.getId() == null){
					playBeepSoundAndVibrate();
					LogUtils.d4k("stockOutLog-3-");
					startRunnable();
				}else{
					// status stays true while the quantity dialog is open; only its buttons
					// restart scanning.
					showDialog(barcode_num,product);
				}
			}
		}
	}

	/**
	 * Asks for a quantity for the scanned product; the dialog cannot be cancelled by back or
	 * outside touch, so it closes only through its buttons.
	 */
	private void showDialog(final String barcode, Product product) {
		final EditText editText;
		View inputView = LayoutInflater.from(StockOutActivity.this).inflate(R.layout.dialog_report_stock_out, null);
		editText = inputView.findViewById(R.id.edit_text);
		TextView nameText = inputView.findViewById(R.id.name_text);
		nameText.setText(product.getName()+"");
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(inputView).setCancelable(false).setPositiveButton(
				getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText inputNumber = inputView.findViewById(R.id.et_input_number);
						String number = inputNumber.getText().toString();
						// A blank entry returns without changing the list or restarting scanning.
						if (StringHelper.isBlank(number)) {
							showToast("請填寫單件成本");
							return;
						}
						// Every line with the scanned barcode gets the entered number, replacing
						// rather than adding. It may not exceed any such line's ordered quantity,
						// checked before a line is changed: ordered 5, entering 6 is refused with
						// a toast. A number too long for an int exceeds every line.
						for (int i = 0; i < mList.size(); i++) {
							SaleItemDto saleItemDto = mList.get(i);
							if (saleItemDto.getProductBarcode().equals(barcode)){
								if(number.length() > 9 || mList.get(i).getQuantity() < Integer.parseInt(number)){
									showToast("輸入數量不能超過數量");
									return;
								}
							}
						}
						// The second pass runs only after the first has found no line over its
						// limit, so a refused entry leaves every line unchanged.
						for (int i = 0; i < mList.size(); i++) {
							SaleItemDto saleItemDto = mList.get(i);
							if (saleItemDto.getProductBarcode().equals(barcode)){
								saleItemDto.setExaminationQuantity(Integer.parseInt(number));
							}
						}
						adapter.notifyDataSetChanged();
						status = false;
						KeyboardUtils.hideKeyboard(StockOutActivity.this);
						SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
						startRunnable();
						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(R.string.general_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						KeyboardUtils.hideKeyboard(StockOutActivity.this);
						SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
						startRunnable();
						dialog.dismiss();
					}
				}).create();
		// Swap the dialog's internal button handler for a custom one via reflection
		try {
			// Any failure in this lookup is caught and ignored, and the dialog is then shown with
			// its default button handling.
			Field field = alertDialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(alertDialog);
			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(obj, new ButtonHandler(alertDialog));
		} catch (Exception e) {}
		alertDialog.show();
		DialogUtil.settingDialogStyle(alertDialog,this);
		// Opens the keyboard on the remark field of the inflated layout; the quantity is read from
		// a different field, et_input_number.
		KeyboardUtils.openKeyBoard(editText,this);
		SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
	}

	/**
	 * Clears status at once, but decoding restarts only when the runnable fires 3000 ms later.
	 */
	final void startRunnable() {
		status = false;
		mHandler.postDelayed(runnable, 3 * 1000);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Throws while the decode handler is null, for example after onPause; the
				// exception is caught and only printed.
				stockOutActivityHandler.restartPreviewAndDecode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initBeepSound() {
		// Builds the player only when the beep is on and none exists, so repeated resumes reuse
		// one player until onPause releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Both channels play at 0.10 of full volume.
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On failure the player stays null, and playBeepSoundAndVibrate then vibrates
				// without sound.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms.
			vibrator.vibrate(200L);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// When the beep has finished playing, rewind to queue up another one.
			mediaPlayer.seekTo(0);
		}
	};
}
