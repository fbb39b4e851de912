/*
 * Shows a full-screen profile dialog for the logged-in worker, loads their details from the server
 * and lets them replace their avatar. show() keeps one shared instance in mInstance and calls
 * onResume, which posts a user-info request answered on UserInfoHandler. Tapping the avatar opens
 * DialogChangeHead; camera or gallery picks start activities on MainActivity, and getHandler hands
 * out resultHandler so picture results can reach this dialog, which decodes them and opens
 * DialogHeadEditor. Confirming the edit uploads a full copy and a 240×240 copy, answered on
 * HeadHandler. onStop blocks late replies, recycles the bitmaps and clears the shared instance.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.View.MyRatingBar;
import com.mivalio.worker.View.XCRoundImageView;
import com.mivalio.worker.imgloader.ImageLoader;
import com.mivalio.worker.model.HeadIMGInModel;
import com.mivalio.worker.model.HeadIMGOutModel;
import com.mivalio.worker.model.UserInfoInModel;
import com.mivalio.worker.model.UserInfoOutModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;
import com.mivalio.worker.utils.ToolsBitmap;

import java.io.File;

/**
 * 个人信息dialog
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogUserInfo extends Dialog implements View.OnClickListener {
	/**
	 * Shared instance used by show and getHandler; onDestory clears it, so the next show builds a
	 * fresh dialog.
	 */
	public static DialogUserInfo mInstance;
	public static String TAG = "com.DialogUserInfo";

	public static final String HEAD_IMG = "head_img";
	/**
	 * Request codes passed to startActivityForResult, and the msg.what values resultHandler
	 * expects back.
	 */
	public static final int PIC_FROM_CAMERA = 2;
	public static final int PIC_FROM_LOCALPHOTO = 3;

	private LoginManager loginManager;

	private Context context;
	private TextView title_name, tv_address, tv_send_num, tv_send_close_num, tv_user_name,
			tv_phone, tv_company_name, tv_user_card, tv_company_phone, tv_bank_band;
	private ImageView title_back;
	private XCRoundImageView img_head;
	private MyRatingBar rt_total, rt_speed, rt_manner;
	/**
	 * Camera output path, set just before the capture intent starts; resultHandler decodes this
	 * file when PIC_FROM_CAMERA arrives.
	 */
	private String headPath;
	private DialogChangeHead changeDailog;
	private DialogHeadEditor headEditorDialog;
	/**
	 * bigIcon is the edited picture and smallIcon its 240×240 copy; both are recycled in
	 * onDestory.
	 */
	private Bitmap bigIcon, smallIcon;

	private final ConnectServer connectServer = ConnectServer.getInstance();
	private final CacheData cacheData = CacheData.getInstance();
	/**
	 * Cleared in onStop so the response handlers ignore replies that arrive after the dialog
	 * stopped; onResume sets it again.
	 */
	private boolean isAllowHandleData = true;

	private ImageLoader imageLoader;

	/**
	 * Reuses the existing instance when there is one. show() runs onCreate the first time, and
	 * onResume must come after it because it uses the views and loginManager that initView sets
	 * up.
	 */
	public static DialogUserInfo show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogUserInfo(context, R.style.FullScreenDialog);
			mInstance.show();
			mInstance.onResume();
		} else {
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}

	/**
	 * Creates, but does not show, an instance when none exists, so the returned handler always
	 * belongs to the current mInstance.
	 */
	public static Handler getHandler(Context context) {
		if (mInstance == null) {
			mInstance = new DialogUserInfo(context, R.style.FullScreenDialog);
		}
		return mInstance.resultHandler;
	}

	/**
	 * Constructor used by show and getHandler; only this one stores context, which every other
	 * method reads.
	 */
	public DialogUserInfo(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DialogUserInfo(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_user_info);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		// The loader is created here, so the loadImage calls in the response handlers need
		// onCreate to have run.
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		tv_address = (TextView) findViewById(R.id.tv_address);
		title_back = (ImageView) findViewById(R.id.title_back);
		img_head = (XCRoundImageView) findViewById(R.id.img_head);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		img_head.setOnClickListener(this);

		tv_send_num = (TextView) findViewById(R.id.tv_send_num);
		tv_send_close_num = (TextView) findViewById(R.id.tv_send_close_num);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_user_card = (TextView) findViewById(R.id.tv_user_card);
		tv_company_phone = (TextView) findViewById(R.id.tv_company_phone);
		tv_bank_band = (TextView) findViewById(R.id.tv_bank_band);
		rt_total = (MyRatingBar) findViewById(R.id.rt_total);
		rt_speed = (MyRatingBar) findViewById(R.id.rt_speed);
		rt_manner = (MyRatingBar) findViewById(R.id.rt_manner);
		tv_bank_band.setOnClickListener(this);

		// loginManager is first set here, so onResume must not run before onCreate.
		loginManager = LoginManager.getInstance(context);
		title_name.setText(context.getResources().getString(R.string.user_info));
	}

	/**
	 * Resets the avatar to the default drawable and shows a progress dialog before the request;
	 * UserInfoHandler later dismisses the progress and fills the fields.
	 */
	public void onResume() {
		isAllowHandleData = true;
		tv_address.setText(loginManager.getAddress());
		img_head.setImageDrawable(context.getResources().getDrawable(R.drawable.worker_default_icon));
		DialogProgress.show(context);
		// The request is tagged "UserInfoHandler", the same tag onStop passes to refuseHandleData.
		connectServer.connectPost(UserInfoHandler, "/gcrir/g/" + loginManager.getUserId(), "UserInfoHandler",
				new UserInfoInModel(loginManager.getMstVerson(), null, null, null, null));
		tv_bank_band.setText(context.getResources().getString(
				loginManager.IsBandBank() ? R.string.band_yes : R.string.band_no));
	}

	/**
	 * Re-reads only the bank-binding flag, without a network request.
	 */
	public void onRefresh() {
		tv_bank_band.setText(context.getResources().getString(
				loginManager.IsBandBank() ? R.string.band_yes : R.string.band_no));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// initView registers none of tv_camera, tv_Photo or tv_ok; this dialog is handed to
		// DialogChangeHead and DialogHeadEditor as their second argument.
		case R.id.tv_camera:
			// Capture needs mounted external storage because the photo is written to the file from
			// getFileName; otherwise a warning toast is shown and nothing starts.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				headPath = getFileName();
				Uri cameraUri = Uri.fromFile(new File(headPath));
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				((MainActivity) context).startActivityForResult(intent1, PIC_FROM_CAMERA);
			} else {
				TipsToast.showTips(context, ToastStates.Warning,
						context.getResources().getString(R.string.SDCard_error));
			}

			break;
		case R.id.tv_Photo:
			// The picked image's content URI comes back in the result Intent, which resultHandler
			// reads from msg.obj.
			Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((MainActivity) context).startActivityForResult(intent2, PIC_FROM_LOCALPHOTO);
			break;
		case R.id.tv_ok:
			// Requires headEditorDialog to have been opened by resultHandler first. Both bitmaps
			// are sent base64-encoded, with arguments 100 and 50 respectively.
			bigIcon = headEditorDialog.getBitmap();
			smallIcon = ToolsBitmap.zoomImg(bigIcon, 240, 240);
			if (img_head != null) {
				// The avatar shows the local small copy at once, before the server confirms the
				// upload.
				img_head.setImageBitmap(smallIcon);
				DialogProgress.show(context);
				connectServer.connectPost(HeadHandler, "/ulp/g/" + loginManager.getUserId(), "HeadHandler",
						new HeadIMGInModel(loginManager.getMstVerson(), null, null, null, ToolsBitmap
								.bitmapTobase64(bigIcon, 100), ToolsBitmap.bitmapTobase64(smallIcon,
								50)));
			}
			break;
		case R.id.img_head:
			// Kept so resultHandler can dismiss the chooser once a picture arrives.
			changeDailog = DialogChangeHead.show(context, this);
			break;
		case R.id.tv_bank_band:
			DialogBoundBankCard.show(context);
			break;
		case R.id.title_back:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * msg.what selects the source: PIC_FROM_CAMERA reads the file at headPath, and
	 * PIC_FROM_LOCALPHOTO reads the Intent in msg.obj.
	 */
	public Handler resultHandler = new Handler() {
		// A null message shows an error toast; a what value other than the two request codes is
		// ignored.
		public void handleMessage(Message msg) {
			if (msg == null) {
				TipsToast.showTips(context, ToastStates.Error, R.string.pic_false);
			} else {
				if (msg.what == PIC_FROM_CAMERA) {
					Tools.dimissDialog(changeDailog);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// inSampleSize 4 decodes at a quarter of width and height, so a 4000×3000
					// photo becomes 1000×750 pixels before editing.
					opts.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(headPath, opts);
					headEditorDialog = DialogHeadEditor.show(context, DialogUserInfo.this, bitmap);
				} else if (msg.what == PIC_FROM_LOCALPHOTO) {
					Intent intent = (Intent) msg.obj;
					Uri uri = intent.getData();
					ContentResolver cr = context.getContentResolver();
					// The content URI is queried for the DATA column to get a file path; if the
					// provider returns no cursor, the URI's own path is decoded instead.
					Cursor cursor = cr.query(uri, null, null, null, null);
					Tools.dimissDialog(changeDailog);
					if (cursor != null) {
						// Only the first row is read.
						cursor.moveToFirst();
						String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at a quarter of the width and height, as the camera path does.
						options.inSampleSize = 4;
						Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath, options);
						headEditorDialog = DialogHeadEditor.show(context, DialogUserInfo.this,
								imageBitmap);
					} else {
						Tools.dimissDialog(changeDailog);
						String imgPath = uri.getPath();
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = false;
						// This fallback samples by 3, so a 3000×3000 file decodes to 1000×1000
						// pixels.
						opts.inSampleSize = 3;
						Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath, opts);
						headEditorDialog = DialogHeadEditor.show(context, DialogUserInfo.this,
								imageBitmap);
					}
				}
			}
		}
	};

	/**
	 * Receives the user-info reply posted by onResume and fills the profile fields and ratings.
	 */
	private final Handler UserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every reply, even one ignored after onStop.
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				// A null message or payload is treated as a network error.
				if (msg == null || msg.obj == null) {
					TipsToast.showTips(context, ToastStates.Warning, R.string.net_error);
				} else {
					UserInfoOutModel data = MapperUtil.JsonToT(context, msg.obj.toString(),
							UserInfoOutModel.class);
					// Tools.isOK decides whether the parsed reply counts as success; on failure,
					// or with no content, the fields keep their current values.
					if (!Tools.isOK(context, data, true)) {
						return;
					}
					if (data.content == null) {
						return;
					}
					loginManager.setUserName(data.content.name);
					tv_user_name.setText(data.content.name);
					// The company name comes from cached master data, looked up by the company id
					// in the reply.
					tv_company_name.setText(cacheData.getMst_data().getCompanyById(data.content.comp)
							.getCompName());
					// grabOrdCnt and cnlOrdCnt are boxed numbers shown as whole counts.
					tv_send_num.setText(String.valueOf(data.content.grabOrdCnt.intValue()));
					tv_send_close_num.setText(String.valueOf(data.content.cnlOrdCnt.intValue()));
					tv_phone.setText(data.content.tel);
					tv_user_card.setText(data.content.idNo);
					tv_company_phone.setText(data.content.stTel);
					// Missing ratings show as 0.
					rt_total.setRating(data.content.grade == null ? 0 : data.content.grade.floatValue());
					rt_speed.setRating(data.content.speed == null ? 0 : data.content.speed.floatValue());
					rt_manner.setRating(data.content.attitude == null ? 0 : data.content.attitude.floatValue());
					// Both avatar URLs are saved to LoginManager, and the small one is loaded
					// relative to ConnectServer.URL_IMG.
					loginManager.setBigHeadUrl(data.content.largeIcon);
					loginManager.setSmallHeadUrl(data.content.smallIcon);
					imageLoader.loadImage(ConnectServer.URL_IMG + data.content.smallIcon, img_head, true);
				}
			}
		}
	};
	/**
	 * Handles the upload reply. On success it stores the new avatar URLs, reloads the avatar from
	 * the server, refreshes DialogHomeMenu's head image if that menu exists, then closes the
	 * editor; on failure the editor stays open.
	 */
	private final Handler HeadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg == null || msg.obj == null) {
					TipsToast.showTips(context, ToastStates.Warning, R.string.net_error);
				} else {
					HeadIMGOutModel data = MapperUtil.JsonToT(context, msg.obj.toString(),
							HeadIMGOutModel.class);
					if (!Tools.isOK(context, data, true)) {
						return;
					}
					loginManager.setBigHeadUrl(data.content.largeIcon);
					loginManager.setSmallHeadUrl(data.content.smallIcon);
					imageLoader.loadImage(ConnectServer.URL_IMG + data.content.smallIcon, img_head, true);
					if (DialogHomeMenu.mInstance != null) {
						DialogHomeMenu.mInstance.refreshHead();
					}
					Tools.dimissDialog(headEditorDialog);
				}
			}
		}
	};

	/**
	 * Creates the cache folder when missing and returns one fixed camera output file in it, so
	 * every capture overwrites the same file.
	 */
	private String getFileName() {
		String saveDir = "mnt/sdcard/kuaidi/worker/cache/";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir(); // 创建文件夹
		}
		return "mnt/sdcard/kuaidi/worker/cache//head_img.PNG";
	}

	@Override
	public void onStop() {
		super.onStop();
		// Blocks both response handlers and tells ConnectServer to drop replies for both request
		// tags before the instance is torn down.
		isAllowHandleData = false;
		connectServer.refuseHandleData("UserInfoHandler");
		connectServer.refuseHandleData("HeadHandler");
		onDestory();
	}

	/**
	 * Recycles both bitmaps, dismisses the dialog and clears mInstance, so the next show creates a
	 * new dialog; does nothing when no instance exists.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			if (mInstance.bigIcon != null) {
				mInstance.bigIcon.recycle();
				mInstance.bigIcon = null;
			}
			if (mInstance.smallIcon != null) {
				mInstance.smallIcon.recycle();
				mInstance.smallIcon = null;
			}
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
