/*
 * Login response model holding user account details and store details. parseFromJson builds a new
 * instance from the response: top-level 'message', 'shopinfoState' and 'success', user fields from
 * the 'result' object and store fields from the 'shopInfo' object. Fields whose keys are absent
 * keep their initial values.
 */
package com.garrivex.vo;

import com.garrivex.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginData {
	private String message;

	// 用户表
	private String account;// 用户名
	/**
	 * Primitive long behind Long accessors: getCreateDate boxes it and setCreateDate unboxes, so
	 * passing null to the setter throws NullPointerException.
	 */
	private long createDate = 0;// 创建时间
	private String mobile;// 手机
	private String headImage;// 头像
	// 门店信息表
	private String shopName;// 店铺名称
	private String shopAddress;// 店铺地址
	private String shopScope;// 经营范围
	private String nickName;// 联系人
	private String shopmanCardid;// 身份证
	private String licenseNo;// 营业执照
	private String licenceImg;// 营业执照图片
	private String idPositiveImg;// 身份证照片(正面)
	private String idNegativeImg;// 身份证照片(反面)
	/**
	 * Boxed numeric fields start at zero so their getters return 0 rather than null when the
	 * response omits them.
	 */
	private Double longitude = 0.0;// 经度
	private Double latitude = 0.0;// 纬度
	private Integer userId = 0;// 用户id
	private Integer shopId = 0;// 店铺id
	/**
	 * createTime, updateTime and authType are not filled by parseFromJson; they keep 0, 0 and "1"
	 * unless a setter changes them.
	 */
	private long createTime = 0;// 创建时间
	private long updateTime = 0;// 修改时间
	private String authType = "1";// 用户类型
	private Double accountAmount = 0.0;// 账户金额

	/**
	 * Filled from the key 'shopinfoState', spelled with a lower-case i.
	 */
	private boolean shopInfoState = false;
	private boolean success = false;

	/**
	 * Works on a new instance and leaves the receiver unchanged, so callers can parse with any
	 * LoginData object.
	 */
	public LoginData parseFromJson(JSONObject jsonObject) {
		LoginData bean = new LoginData();
		JSONObject json;
		try {
			if (jsonObject.has("message")) {
				bean.setMessage(jsonObject.getString("message"));
			}
			if (jsonObject.has("shopinfoState")) {
				bean.setShopInfoState(jsonObject.getBoolean("shopinfoState"));
			}
			if (jsonObject.has("result")) {
				// getJSONObject throws if 'result' is not an object, e.g. a JSON null, which ends
				// parsing before 'shopInfo' and 'success' are read.
				json = jsonObject.getJSONObject("result");

				if (json.has("id")) {
					// The user's 'id' becomes userId, while the 'id' inside 'shopInfo' becomes
					// shopId.
					bean.setUserId(json.getInt("id"));
				}
				if (json.has("account")) {
					bean.setAccount(json.getString("account"));
				}
				if (json.has("createDate")) {
					bean.setCreateDate(json.getLong("createDate"));
				}
				if (json.has("mobile")) {
					bean.setMobile(json.getString("mobile"));
				}
				if (json.has("username")) {
					// 'username' and 'address' are read before 'shopInfo', so the store's
					// 'nickname' and 'shopAddress' overwrite them when present; e.g. username "a"
					// with nickname "b" leaves nickName as "b".
					bean.setNickName(json.getString("username"));
				}
				if (json.has("address")) {
					bean.setShopAddress(json.getString("address"));
				}
				if (json.has("pic")) {
					bean.setHeadImage(json.getString("pic"));
				}
			}
			if (jsonObject.has("shopInfo")) {
				json = jsonObject.getJSONObject("shopInfo");
				if (json.has("idNegativeImg")) {
					bean.setIdNegativeImg(json.getString("idNegativeImg"));
				}
				if (json.has("idPositiveImg")) {
					bean.setIdPositiveImg(json.getString("idPositiveImg"));
				}

				if (json.has("id")) {
					// getInt accepts numeric strings and truncates fractions, so an id of 7.9
					// becomes 7.
					bean.setShopId(json.getInt("id"));
				}
				if (json.has("shopName")) {
					bean.setShopName(json.getString("shopName"));
				}
				if (json.has("shopAddress")) {
					bean.setShopAddress(json.getString("shopAddress"));
				}
				if (json.has("shopScope")) {
					bean.setShopScope(json.getString("shopScope"));
				}
				if (json.has("nickname")) {
					bean.setNickName(json.getString("nickname"));
				}
				if (json.has("shopmanCardid")) {
					bean.setShopmanCardid(json.getString("shopmanCardid"));
				}
				if (json.has("licenseNo")) {
					bean.setLicenseNo(json.getString("licenseNo"));
				}
				if (json.has("licenceImg")) {
					bean.setLicenceImg(json.getString("licenceImg"));
				}
				if (json.has("longitude")) {
					bean.setLongitude(json.getDouble("longitude"));
				}
				if (json.has("latitude")) {
					bean.setLatitude(json.getDouble("latitude"));
				}

				if (json.has("accountAmount")) {
					// getDouble also accepts numeric strings such as "12.5"; the parsed amount is
					// then written to the debug log.
					bean.setAccountAmount(json.getDouble("accountAmount"));
					MyLog.d("LoginData", "here is loginData.accountAmount===>"
							+ bean.getAccountAmount());
				}
			}
			// success is read last, so any JSONException above leaves it false even when the
			// response says true; e.g. a 'longitude' of "abc" aborts before this line.
			if (jsonObject.has("success")) {
				bean.setSuccess(jsonObject.getBoolean("success"));
			}
		} catch (JSONException e) {

		}
		// Never null: on a JSONException the partly filled bean is returned with no error
		// reported.
		return bean;

	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getShopScope() {
		return shopScope;
	}

	public void setShopScope(String shopScope) {
		this.shopScope = shopScope;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getShopmanCardid() {
		return shopmanCardid;
	}

	public void setShopmanCardid(String shopmanCardid) {
		this.shopmanCardid = shopmanCardid;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getLicenceImg() {
		return licenceImg;
	}

	public void setLicenceImg(String licenceImg) {
		this.licenceImg = licenceImg;
	}

	public String getIdPositiveImg() {
		return idPositiveImg;
	}

	public void setIdPositiveImg(String idPositiveImg) {
		this.idPositiveImg = idPositiveImg;
	}

	public String getIdNegativeImg() {
		return idNegativeImg;
	}

	public void setIdNegativeImg(String idNegativeImg) {
		this.idNegativeImg = idNegativeImg;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public Double getAccountAmount() {
		return accountAmount;
	}

	public void setAccountAmount(Double accountAmount) {
		this.accountAmount = accountAmount;
	}

	public boolean isShopInfoState() {
		return shopInfoState;
	}

	public void setShopInfoState(boolean shopInfoState) {
		this.shopInfoState = shopInfoState;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Boxes the primitive field, so it never returns null.
	 */
	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

}
