/*
 * Presents a fixed list of doctor titles and hands the chosen one back to the caller.
 * initViewFromXML binds the seven title rows. initListener registers this activity as the click
 * handler for those rows and the back row. onButtonClick maps the clicked view id to a title
 * string. A pick is returned as the "position" extra with RESULT_OK before the activity finishes,
 * while the back row finishes with no result set. initListener uses the row fields assigned in
 * initViewFromXML, so it has to run after it.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;

public class PositionSelectListActivity extends BaseDoctorActivity {
	/**
	 * Each row stands for one fixed title and is matched by id in onButtonClick, so adding a title
	 * means a new field, a lookup, a listener and a branch there.
	 */
	private TextView tv_practice_doctor, tv_in_hospital_doctor, tv_indications_doctor, tv_deputy_director_doctor,
			tv_director_doctor, tv_normail_profess, tv_uninform_profess;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		((TextView) F(R.id.tv_title_text)).setText("职称");
		tv_practice_doctor = (TextView) findViewById(R.id.tv_practice_doctor);
		tv_in_hospital_doctor = (TextView) findViewById(R.id.tv_in_hospital_doctor);
		tv_indications_doctor = (TextView) findViewById(R.id.tv_indications_doctor);
		tv_deputy_director_doctor = (TextView) findViewById(R.id.tv_deputy_director_doctor);
		tv_director_doctor = (TextView) findViewById(R.id.tv_director_doctor);
		tv_normail_profess = (TextView) findViewById(R.id.tv_normail_profess);
		tv_uninform_profess = (TextView) findViewById(R.id.tv_uninform_profess);

	}

	@Override
	public void initData() throws Exception {

	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		// The back row is registered through C without a field, since only its id is compared
		// later.
		C(R.id.rl_back);
		tv_practice_doctor.setOnClickListener(this);
		tv_in_hospital_doctor.setOnClickListener(this);
		tv_indications_doctor.setOnClickListener(this);
		tv_deputy_director_doctor.setOnClickListener(this);
		tv_director_doctor.setOnClickListener(this);
		tv_normail_profess.setOnClickListener(this);
		tv_uninform_profess.setOnClickListener(this);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_position_select_list;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		// Each title branch builds an Intent holding its string under "position", sets it as the
		// result with RESULT_OK and then finishes. Any exception raised while doing so goes to
		// exception(e) and does not escape the click.
		try {
			if (v.getId() == R.id.rl_back) { // 返回

				finishActivity();
			} else if (v.getId() == R.id.tv_practice_doctor) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "实习医生");
				setResult(RESULT_OK, intent);
				finishActivity();

			} else if (v.getId() == R.id.tv_in_hospital_doctor) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "住院医生");
				setResult(RESULT_OK, intent);
				finishActivity();

			} else if (v.getId() == R.id.tv_indications_doctor) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "主治医生");
				setResult(RESULT_OK, intent);
				finishActivity();

			} else if (v.getId() == R.id.tv_deputy_director_doctor) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "副主任医师");
				setResult(RESULT_OK, intent);
				finishActivity();

			} else if (v.getId() == R.id.tv_director_doctor) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "主任医师");
				setResult(RESULT_OK, intent);
				finishActivity();

			} else if (v.getId() == R.id.tv_normail_profess) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "教授");
				setResult(RESULT_OK, intent);
				finishActivity();

			} else if (v.getId() == R.id.tv_uninform_profess) {

				Intent intent = new Intent(this, MyDetailActivity.class);
				intent.putExtra("position", "副教授");
				setResult(RESULT_OK, intent);
				finishActivity();

			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

}
