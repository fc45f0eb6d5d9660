/*
 * Shows and edits the signed-in seller's profile. onCreate loads a LoginData record from DbHelper,
 * and findViewById fills the name, phone and address rows and the round avatar from it. Each row
 * opens an editor screen with its own request code; onActivityResult puts the returned value into
 * the matching text view, then updateSellerInfo posts that one field with the user id and, on
 * success, writes LoginData back to the database. Avatar changes go from camera or album to the
 * system crop screen, then to a saved local file and upLoadHeadImg, with the fields imagepath and
 * headimg carrying paths between these callbacks.
 */
package com.garrivex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.view.PicturePopupWindow;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PersonCenterCustomerActivity extends BaseActivity {

	private final static String TAG = "PersonCenterCustomerActivity";
	/**
	 * Built in findViewById with this activity as its click listener, so its btn_photograph and
	 * btn_choose_from_album buttons are handled by onClick below.
	 */
	private PicturePopupWindow popupWindow = null;
	/**
	 * These image request codes share onActivityResult with the editor codes 101, 102, 103 and
	 * 107, so they must stay distinct from them.
	 */
	private final static int PHOTOGRAPH = 100;
	private final static int ALBUMS = 11;
	private final static int PHOTO_CROP = 13;
	private ImageView back;
	private TextView title_tv;
	private TextView shop_name_tv, telephone_tv, location_tv,scale_tv;
	private RelativeLayout shop_name_layout, telephone_layout,
			location_layout,scale_layout, reset_password_layout;
	/**
	 * Holds the camera target file, or the album image's path once one is picked; upLoadHeadImg
	 * only requires it to be non-empty.
	 */
	private String imagepath;//返回的路径
	private ImageView head_iv;
	private LoginData loginData;
	/**
	 * headimg starts as the stored avatar value from LoginData and is replaced by the local file
	 * path written after cropping; that path is what gets uploaded and saved.
	 */
	private String currentimage,headimg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		// Must run before findViewById, which reads every displayed value from loginData.
		loginData=DbHelper.getInstance(PersonCenterCustomerActivity.this).selectUserInfo();
		findViewById();
	}

	@Override
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.back);
		title_tv = (TextView) findViewById(R.id.top_title);
		title_tv.setText("个人中心");
		popupWindow = new PicturePopupWindow(PersonCenterCustomerActivity.this,
				this);
		head_iv = (ImageView) findViewById(R.id.head_img_iv);
		shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
		shop_name_layout = (RelativeLayout) findViewById(R.id.shop_name_layout);
		telephone_layout = (RelativeLayout) findViewById(R.id.telephone_layout);
		telephone_tv = (TextView) findViewById(R.id.telephone_tv);
		location_layout = (RelativeLayout) findViewById(R.id.location_layout);
		location_tv = (TextView) findViewById(R.id.location_tv);
		scale_layout = (RelativeLayout) findViewById(R.id.scale_layout);
		scale_tv = (TextView) findViewById(R.id.scale_tv);
		reset_password_layout = (RelativeLayout) findViewById(R.id.reset_password_layout);
		
		headimg=loginData.getHeadImage();
		shop_name_tv.setText(loginData.getNickName());
		telephone_tv.setText(loginData.getMobile());
		location_tv.setText(loginData.getShopAddress());
		
		back.setOnClickListener(this);
		head_iv.setOnClickListener(this);
		shop_name_layout.setOnClickListener(this);
		telephone_layout.setOnClickListener(this);
		location_layout.setOnClickListener(this);
		scale_layout.setOnClickListener(this);
		reset_password_layout.setOnClickListener(this);
	
		// A value containing "upload" is treated as a server path and prefixed with
		// Constants.IMAGE_URL; any other value is treated as a local file, as saved after
		// cropping, and drawn as a 50dp round image.
		if(!TextUtils.isEmpty(headimg))
		{
			if(headimg.contains("upload"))
			{
				MyLog.d(TAG, "here is headimg===>"+headimg);
				Tool.getImageToRound(head_iv, Constants.IMAGE_URL + headimg, null, PersonCenterCustomerActivity.this);//获取商家头像	
			}
			else
			{
				head_iv.setImageDrawable(Tool.getRoundBitmapByWidth(headimg,Tool.dip2px(getApplicationContext(), 50),Tool.dip2px(getApplicationContext(), 50),
						0));
			}
		}
		
		// Gives imagepath a default so it is non-empty even before the camera button is used.
		imagepath=Environment.getExternalStorageDirectory().getAbsolutePath()+ "/SteelNet" + "/currentimage.jpg";
		super.findViewById();

	}

	@Override
	public void onClick(View v) {
		// Base handling runs first, then this activity's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.head_img_iv:
			popupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.shop_name_layout:
			Intent in1 = new Intent(PersonCenterCustomerActivity.this,
					ModifyInfoActivity.class);
			in1.setType("shop_name");
			in1.putExtra("shop_name", shop_name_tv.getText().toString());
			// Request codes 101 and 102 are what onActivityResult matches to decide which text
			// view receives the edited value.
			enterActivity(in1, 101);
			break;	
		case R.id.telephone_layout:
			Intent in2 = new Intent(PersonCenterCustomerActivity.this,
					ModifyInfoActivity.class);
			in2.setType("telephone");
			in2.putExtra("telephone", telephone_tv.getText().toString());
			enterActivity(in2, 102);
			break;
		// The address and scale rows open the same AddressListActivity; only the request code, 107
		// or 103, decides which text view gets the returned "location" extra.
		case R.id.location_layout:
			Intent intent1 = new Intent(PersonCenterCustomerActivity.this,
					AddressListActivity.class);
			intent1.setType("look");
			enterActivity(intent1, 107);
			break;
		case R.id.scale_layout:
			Intent in3 = new Intent(PersonCenterCustomerActivity.this,
					AddressListActivity.class);
			in3.setType("look");			
			enterActivity(in3, 103);
			break;
		case R.id.reset_password_layout:
			Intent intent = new Intent(PersonCenterCustomerActivity.this,
					ResetPassWordActivity.class);
			intent.setType("reset");
			enterActivity(intent);
			break;

		case R.id.btn_photograph:
			popupWindow.dismiss();
			imagepath=Environment.getExternalStorageDirectory().getAbsolutePath()+ "/SteelNet" + "/currentimage.jpg";
			File file = new File(imagepath);
			// Creates the SteelNet folder so it exists before the camera app writes to the file
			// passed as EXTRA_OUTPUT.
			file.getParentFile().mkdirs();
			Uri imageUri = Uri.fromFile(file);
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// With EXTRA_OUTPUT set, the photo lands in the file at imagepath, which the
			// PHOTOGRAPH branch below reads when no data comes back.
			startActivityForResult(openCameraIntent, PHOTOGRAPH);
			break;

		case R.id.btn_choose_from_album:
			popupWindow.dismiss();
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
			startActivityForResult( i , ALBUMS);
			break;
		default:
			break;
		}
	}

	

	@Override
	/*
	 * 还是用的base中的Activity跳转代码 这儿就要写我们的跳转后的返回代码 在里面可写上我们的跳转后的操作，如果在一次的点击事件中
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editor screens report success with resultCode 101 whatever the request code. The view is
		// set before updateSellerInfo because that method reads the new value from the view, not
		// from the Intent.
		if (requestCode == 101 && resultCode == 101) {//修改店名
			shop_name_tv.setText(data.getStringExtra("shop_name"));
			updateSellerInfo(101);//修改商店名称
		}
		else if (requestCode == 102 && resultCode == 101) {//修改电话
			telephone_tv.setText(data.getStringExtra("telephone"));
			updateSellerInfo(102);//修改商家电话
		} 
		else if (requestCode == 103 && resultCode == 101) {//修改经营范围
			scale_tv.setText(data.getStringExtra("location"));
			updateSellerInfo(103);//修改商家经营范围
		} 
		else if (requestCode == 107 && resultCode == 101) {//修改地址
			location_tv.setText(data.getStringExtra("location"));
			updateSellerInfo(107);//修改商家地址
		} 
		// Runs for every result; the editor codes fall through to default here.
		switch (requestCode) {
		case ALBUMS:
			if (data != null) {
				Uri selectedImage = data.getData();//获取系统返回的照片的Uri
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The DATA column gives the file path, kept in imagepath, while the crop screen is
				// given the original content Uri. A null cursor only shows a toast and no crop
				// starts.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);//从系统表中查询指定Uri对应的照片
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String path = cursor.getString(columnIndex);  //获取照片路径
					cursor.close();
					imagepath=path;
					startPhotoZoom(data.getData(), 150);
			  	} else {
					Toast.makeText(getApplicationContext(), "该图片无法查看", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case PHOTO_CROP:// 裁剪
			if (data != null) {
				Bundle extras = data.getExtras();//可以获取到照片的Bitmap对象
				if (extras != null) {
					// The crop screen returns the bitmap in the "data" extra because
					// startPhotoZoom sets return-data. A null bitmap returns early, so
					// super.onActivityResult is skipped for that result.
					Bitmap photo = extras.getParcelable("data");//获取到图片的Bitmap对象
					if (photo == null) {
						return;
					}
					MyLog.d(TAG, "the photo size is==>"+photo.getByteCount());
					try {
						// Uses a steelnet folder on external storage when it is mounted, else one
						// under the app-private steelnet dir. The file is named after
						// System.currentTimeMillis(), so each crop writes a new file.
						if (ExistSDCard()) {//SD卡是否存在
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/" + "steelnet" + "/");
							if (!file.exists()) {
								file.mkdirs();
							}
							//本地保存的路径
							headimg = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + "steelnet" + "/"+ System.currentTimeMillis()+ "." + "jpg";//图片的本地路径
						} else {
							File file = new File(getDir("steelnet",
									MODE_PRIVATE) + "/" + "steelnet" + "/");
							if (!file.exists()) {
								file.mkdirs();
							}
							headimg=getDir("steelnet", MODE_PRIVATE) + "/" + "steelnet" + "/"
									+ (System.currentTimeMillis() + "." + "jpg");//图片的本地路径
						}
						File file = new File(headimg);
						if (file.exists()) {
							file.delete();
							file.exists();
						} else {
							file.exists();
						}
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file);//流的形式保存到本地
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// Written as PNG despite the .jpg name; the quality value 100 has no
						// effect for PNG, which is lossless.
						photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						try {
							fOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fOut.close();//关闭输出流
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached whenever data is non-null, even with no extras; headimg then keeps its
				// previous value. The path is kept in shared preferences under "headimg", the
				// avatar is redrawn from the file, and the upload starts.
				Tool.setStringShared(getApplicationContext(), "headimg", headimg);//保存头像的本地路径
				head_iv.setImageDrawable(Tool.getRoundBitmapByWidth(headimg,Tool.dip2px(getApplicationContext(), 50),Tool.dip2px(getApplicationContext(), 50),0));
				upLoadHeadImg();//头像上传
			}
			break;
		case PHOTOGRAPH:
			// Only a null result is handled; a zero-length file at imagepath means nothing was
			// captured, so no crop starts, and any exception is ignored.
			if (data == null) {
				try {	
					File temFile = new File(imagepath);
					if (temFile.length() == 0) {
					} else {
						startPhotoZoom(Uri.fromFile(temFile), 150);
					}
				} catch (Exception e) {

				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 修改商铺信息请求
	private void updateSellerInfo(final int i) {
		// With no network nothing is sent and the view keeps the edited text, while LoginData and
		// the database keep the old value.
		if (checkNetwork()) {
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("id",loginData.getUserId()+"");//获取用户唯一编号
			// The request code picks the one field sent: 101 name, 102 telephone, 107 address. Any
			// other code, such as 103, sends the id alone.
			if (i == 101)
				params.put("username", shop_name_tv.getText().toString());
			if (i == 102)
				params.put("telephone", telephone_tv.getText().toString());
			if (i == 107)
				params.put("address", location_tv.getText().toString());

			final String url= Constants.EDIT_INFO_URL;
			
			fHttp.post(url, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object o) {
							MyLog.d(TAG, o.toString());
							RegisterData registerData=new RegisterData();
							try {
								registerData=registerData.parseFromJson(new JSONObject(o.toString()));
								// The same code i picks which LoginData setter runs. The value is
								// read from the text view when the response arrives.
								if(registerData.isSuccess()){
									Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
									if (i == 101) {//修改商店的用户信息
										loginData.setNickName(shop_name_tv.getText().toString());
									}
									if (i == 102) {//更新商店手机号
										loginData.setMobile(telephone_tv.getText().toString());
									}
									if (i == 107) {//更新商店地址
										loginData.setShopAddress(location_tv.getText().toString());
									}
									// The whole updated record is written back, so the next
									// onCreate shows the new value.
									DbHelper.getInstance(PersonCenterCustomerActivity.this).insertUserInfo(loginData);
								}
								else
								{
									Toast.makeText(getApplicationContext(),registerData.getMsg(), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A response that is not valid JSON goes to dataParseFailed and
								// LoginData is left unchanged.
								dataParseFailed();
								e.printStackTrace();
							}
							super.onSuccess(o);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG, strMsg);//错误信息
							Toast.makeText(getApplicationContext(),
									"网络连接失败", Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}
	}

	// 上传头像请求
	private void upLoadHeadImg() {
		if (checkNetwork()) {
			// The guard tests imagepath, but the file actually uploaded below is headimg.
			if (getNewFile(imagepath) != null) {
				FinalHttp fHttp = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("id",loginData.getUserId()+"");//获取user唯一标识

				try {
					// If the file at headimg is missing, the exception is only logged and the
					// request is still posted with the id alone.
					params.put("url",	getNewFile(headimg));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				fHttp.post(Constants.EDIT_INFO_URL, params,
						new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object o) {
								MyLog.d(TAG, o.toString());
								RegisterData registerData=new RegisterData();
								try {
									registerData=registerData.parseFromJson(new JSONObject(o.toString()));
									if(registerData.isSuccess()){
										Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
										// Stores the local file path, which findViewById later
										// draws directly because it lacks "upload".
										loginData.setHeadImage(headimg);//更新头像地址
										DbHelper.getInstance(PersonCenterCustomerActivity.this).insertUserInfo(loginData);
									}
									else
									{
										Toast.makeText(getApplicationContext(),registerData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									dataParseFailed();
									e.printStackTrace();
								}
								super.onSuccess(o);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								MyLog.d(TAG, strMsg + "");//报错信息
								Toast.makeText(getApplicationContext(),
										"网络连接失败", Toast.LENGTH_SHORT).show();
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}
		}
	}

	// 获取文件
	private File getNewFile(String path) {
		// Returns null for a null or empty path; otherwise returns a File without checking that it
		// exists.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return new File(path);
	}

	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop screen for a square crop of size by size pixels; both callers pass
		// 150. The bitmap comes back in the result extras and is handled under PHOTO_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP);//startActivityForResult系统自带的Intent的调用
	}

	/**
	 * 判断SD卡是否存在
	 */
	private boolean ExistSDCard() {
		// Only the MEDIA_MOUNTED state counts, so read-only or missing storage makes the crop
		// branch save under the app-private directory.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/*
	 * 监听手机是否摁下了返回按钮
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// After exitActivity, the key event still goes to super.onKeyDown.
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
		}
		return super.onKeyDown(key, event);
	}

}
