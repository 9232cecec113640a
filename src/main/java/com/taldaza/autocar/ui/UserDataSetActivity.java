/*
 * Screen for filling in or editing a user's profile: name, gender, area and car model. The state
 * extra selects the mode. Edit mode is prefilled from a UserInfo and returns the updated info as
 * its result; create mode starts from a bare uid. Area and car are picked in CityActivity and
 * CarListActivty, come back through onActivityResult and keep their ids as view tags. submit
 * checks the fields and sends one GET request tagged COMMIT, and the ApiCallback methods close the
 * progress dialog and report the outcome.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.download.http.ApiCallback;
import com.download.http.ApiRequest;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.AccountResult;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.ui.fragment.view.DropDownSpinner;
import com.taldaza.autocar.service.PreferenceHelper;

import java.net.URLEncoder;

public class UserDataSetActivity extends BaseTitleActivity implements View.OnClickListener, ApiCallback
{
	/**
	 * Tags the profile submit request; every callback checks it so responses to other requests are
	 * ignored.
	 */
	private static final int COMMIT = 12;

	/** 0: edit existing info, 1: fill in basic info for a uid */
	private int state;
	/**
	 * Comes from the UserInfo in edit mode or from the uid extra in create mode, and is sent as
	 * the uid parameter.
	 */
	private String uid;
	private UserInfo userInfo;
	private String title;

	private TextView commitButton;
	private EditText nameEdit;
	/** 性别 */
	private DropDownSpinner genderSpinner;
	/** 地区 */
	private TextView areaView;
	/** 车辆型号 */
	private TextView carView;
	private ProgressDialog progressDialog;
	/**
	 * Cleared each time the progress dialog opens and set by UserDataCancelListener; while true,
	 * onSuccess drops the response.
	 */
	boolean cancelled;

	/**
	 * Starts edit mode for a result with request code 1002; on success the caller receives the
	 * saved UserInfo under userinfo.
	 */
	public static final void startEdit(Activity activity, UserInfo info)
	{
		Intent intent = new Intent(activity, UserDataSetActivity.class);
		intent.putExtra("state", 0);
		intent.putExtra("info", info);
		activity.startActivityForResult(intent, 1002);
	}

	/**
	 * Starts create mode without asking for a result, so nothing is returned to the caller.
	 */
	public static final void startCreate(Context context, String uid)
	{
		Intent intent = new Intent(context, UserDataSetActivity.class);
		intent.putExtra("state", 1);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing state extra defaults to create mode.
		state = intent.getIntExtra("state", 1);
		if (state == 0)
		{
			userInfo = (UserInfo) intent.getSerializableExtra("info");
			// Edit mode requires the info extra, because uid is read from it.
			uid = userInfo.userId;
		} else
		{
			uid = intent.getStringExtra("uid");
		}
		if (state == 1)
			title = "基本资料";
		else
			title = "编辑资料";
		initViews();
	}

	private void initViews()
	{
		setContentView(R.layout.user_datasetup_layout);
		titleCenterText.setText(title);

		// Views are found inside clientLayout through the generic findViewById, which casts each
		// result to the type of the field it is assigned to.
		nameEdit = findViewById(clientLayout, R.id.user_dataset_name_edit);

		genderSpinner = findViewById(clientLayout, R.id.user_dataset_spinner);
		// Position 0 is sent as sex m and position 1 as f in submit, so this order must match that
		// mapping.
		String[] genders = new String[] {"男性", "女性"};
		genderSpinner.setAdapter(genders);
		genderSpinner.setOnItemSelectedListener(new SpinnerItemListener());

		areaView = findViewById(clientLayout, R.id.user_dataset_area_edit);
		areaView.setOnClickListener(this);
		
		carView = findViewById(clientLayout, R.id.user_dataset_car_edit);
		carView.setOnClickListener(this);

		commitButton = findViewById(clientLayout, R.id.user_dataset_commit);
		commitButton.setOnClickListener(this);

		if (state == 0)
		{
			// 编辑资料, 需要先显示用户的原始资料
			nameEdit.setText(userInfo.nickname);
			// Any sex other than f, including null, preselects position 0.
			if ("f".equals(userInfo.sex))
			{
				genderSpinner.setSelection(1);
				genderSpinner.selectedPosition = 1;
			} else
			{
				genderSpinner.setSelection(0);
				genderSpinner.selectedPosition = 0;
			}
			areaView.setText(userInfo.areaName);
			// The ids are kept as view tags, so a field the user leaves unchanged still submits
			// its original id.
			areaView.setTag(userInfo.areaId);

			carView.setText(userInfo.carType);
			carView.setTag(userInfo.subId);
		}
	}

	private void submit()
	{
		// Checks run in the order name, area, car; the first empty one shows a toast and nothing
		// is sent.
		String name = nameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(name))
		{
			Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
		} else
		{
			String gender;
			if (genderSpinner.getSelectedItemPosition() == 0)
				gender = "m";
			else
				gender = "f";
			String areaName = areaView.getText().toString();
			if (TextUtils.isEmpty(areaName))
			{
				Toast.makeText(this, "请选择您所在的城市", Toast.LENGTH_SHORT)
						.show();
			} else
			{
				String carName = carView.getText().toString();
				if (TextUtils.isEmpty(carName))
				{
					Toast.makeText(this, "请选择您的车辆型号", Toast.LENGTH_SHORT).show();
				} else
				{
					String areaId = (String) areaView.getTag();
					String subid = (String) carView.getTag();
					// Edit mode writes the new values into the held UserInfo before sending; they
					// are saved and returned only after a successful response.
					if (state == 0 && userInfo != null)
					{
						userInfo.nickname = name;
						userInfo.sex = gender;
						userInfo.areaId = areaId;
						userInfo.areaName = areaName;
						userInfo.carType = carName;
						userInfo.subId = subid;
					}

					showProgress();
					// Name and car name are URL-encoded, gender, area id and uid are inserted as
					// they are, and subid is appended only when it is non-empty.
					String url = String
							.format("http://portal.example/app/api/?c=user&a=setuser&nickname=%s&sex=%s&areaid=%s&cartype=%s&uid=%s",
									URLEncoder.encode(name), gender, areaId,
									URLEncoder.encode(carName), uid);
					if (!TextUtils.isEmpty(subid))
					{
						url += "&subid=" + subid;
					}
					ApiRequest request = new ApiRequest(this, this);
					request.setRequestCode(COMMIT);
					request.execute(this, url, COMMIT,
							"", 1);
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightClick()
	{

	}

	@Override
	public void onLeftClick()
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.user_dataset_area_edit:
		{
			// The picked area is read in onActivityResult under request code 2001, and the picked
			// car under 2101.
			CityActivity.start(this, null);
			break;
		}
		case R.id.user_dataset_car_edit:
		{
			CarListActivty.start(this, null);
			break;
		}
		case R.id.user_dataset_commit:
		{
			submit();
			break;
		}
		}
	}

	public class SpinnerItemListener implements
			DropDownSpinner.OnSpinnerItemSelectedListener
	{

		@Override
		public void onItemSelected(DropDownSpinner parent, View view,
				int position, long id)
		{

		}
	}

	private void showProgress()
	{
		cancelled = false;
		// The dialog is indeterminate and cancelable; cancelling only sets the cancelled flag and
		// does not stop the request.
		progressDialog = ProgressDialog.show(this, null, "正在请求...", true, true,
				new UserDataCancelListener(this));
	}

	/**
	 * Nulls the field after dismissing, so a second call does nothing.
	 */
	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus)
	{
		// Unlike onSuccess, failure and error paths close the dialog and show their toast even
		// after a cancel.
		if (request.getRequestCode() == COMMIT)
		{
			dismissProgress();
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(ApiRequest request, int requestId)
	{
		if (requestId == COMMIT)
		{
			dismissProgress();
			Toast.makeText(this, "资料上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object obj,
			int requestId)
	{
		// Only an AccountResult with code 0 counts as success; any other code or response type
		// shows the failure toast and keeps the screen open.
		if (requestId == COMMIT && !cancelled)
		{
			dismissProgress();
			if (obj instanceof AccountResult)
			{
				AccountResult response = (AccountResult) obj;
				if (response.code == 0)
				{
					Toast.makeText(this, "资料上传成功", Toast.LENGTH_SHORT).show();
					// Only edit mode saves the info locally and returns it; create mode just
					// finishes.
					if (state == 0)
					{
						PreferenceHelper.saveUserInfo(this, userInfo);
						Intent data = new Intent();
						data.putExtra("userinfo", userInfo);
						setResult(Activity.RESULT_OK, data);
					}
					finish();
				} else
				{
					Toast.makeText(this, "资料上传失败", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				Toast.makeText(this, "资料上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Area picks arrive under 2001 with areaid and areaName, car picks under 2101 with subid
		// and carname; any other result only reaches super.
		if (requestCode == 2001
				&& resultCode == RESULT_OK)
		{
			String areaId = data.getStringExtra("areaid");
			String areaName = data.getStringExtra("areaName");
			areaView.setText(areaName);
			areaView.setTag(areaId);
		} else if (requestCode == 2101
				&& resultCode == RESULT_OK)
		{
			String subid = data.getStringExtra("subid");
			String carName = data.getStringExtra("carname");
			carView.setText(carName);
			carView.setTag(subid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
