/*
 * Lets a doctor pick followed patients for a group message. initData requests the followed
 * members, and handleActionSuccess gives each one a sort letter from the pinyin of the real name,
 * sorts the list with ModelComparator and selects everyone. The select-all checkbox and the letter
 * side bar both act on the same adapter. The next button passes the chosen members on as
 * "userID|realName" strings.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SortListAdapter;
import com.evralio.doctorpublic.bean.ExampleModel;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.util.ChineseSpellParser;
import com.evralio.doctorpublic.widget.ModelComparator;
import com.evralio.doctorpublic.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 关注患者群发
 *
 */
public class FocusMemeberActivity extends BaseDoctorActivity {

    private TextView tv_next;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortListAdapter adapter;
    private CheckBox confirm_select_all;
    /**
     * Backing list handed to the adapter in initViewFromXML; handleActionSuccess clears and
     * refills it in place, then calls notifyDataSetChanged.
     */
    private List<ExampleModel> SourceDateList = new ArrayList<>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private ModelComparator pinyinComparator;
    private ChineseSpellParser characterParser;
    private DoctorProvider doctorProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(this, this);

        ((TextView) F(R.id.tv_title_text)).setText("群发");

        characterParser = ChineseSpellParser.getInstance();
        pinyinComparator = new ModelComparator();

        sideBar = (SideBar) F(R.id.sidrbar);
        dialog = (TextView) F(R.id.dialog);
        // The side bar shows the touched letter in this dialog view.
        sideBar.setTextDialog(dialog);

        tv_next = F(R.id.tv_next);//下一步
        confirm_select_all = F(R.id.confirm_select_all);//全选
        sortListView = F(R.id.country_lvcountry);

        // The list is still empty at this point; the sort that matters runs after the member
        // request succeeds.
        Collections.sort(SourceDateList, pinyinComparator);// 根据a-z进行排序源数据
        adapter = new SortListAdapter(this, SourceDateList, true);//true代表全选,false 非全选
        // The checkbox starts checked to match the adapter's select-all state.
        confirm_select_all.setChecked(true);
        sortListView.setAdapter(adapter);
    }

    @Override
    public void initData() throws Exception {
        doctorProvider.getFoucsDoctorNewMember("getFoucsDoctorNewMember");
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(tv_next);

        confirm_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try{
                    // Checking or unchecking selects or clears every row in the adapter, and the
                    // refresh redraws them.
                    adapter.setSelectAll(isChecked);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    exception(e);
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    // 该字母首次出现的位置
                    int position = adapter.getPositionForSection(s.charAt(0));
                    // -1 means no member falls under that letter, so the list stays where it is.
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                } catch (Exception e) {
                    exception(e);
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getFoucsDoctorNewMember".equals(httpTag)) {
                // Cleared first so a repeated response replaces the list instead of appending
                // duplicates.
                SourceDateList.clear();

                // The response object is cast to a List of ExampleModel; a null or empty list
                // leaves the screen showing no members.
                List<ExampleModel> resultBean = (List) object;
                if (resultBean != null && !resultBean.isEmpty()){
                    for (ExampleModel mp : resultBean) {

                        if (mp.getRealName() != null && !TextUtils.isEmpty(mp.getRealName())) {
                            // 汉字转换成拼音
                            String pinyin = characterParser.getSellingNew(mp.getRealName());
                            if (pinyin != null && !TextUtils.isEmpty(pinyin)) {
                                // Only the first pinyin character decides the group: a pinyin
                                // starting with "z" gives "Z", while one starting with a digit or
                                // symbol fails the A-Z test and goes under "#".
                                String stortString = pinyin.substring(0, 1).toUpperCase();
                                // 正则表达式，判断首字母是否是英文字母
                                if (stortString.matches("[A-Z]")) {
                                    mp.setSortLetters(stortString.toUpperCase());
                                } else {
                                    mp.setSortLetters("#");
                                }
                            }else{
                                mp.setSortLetters("#");
                            }
                        }else{
                            // Members with a null or empty real name are also grouped under "#".
                            mp.setSortLetters("#");
                        }
                        SourceDateList.add(mp);
                    }
                }

                // The list is sorted only when it holds members, so the comparator never runs on
                // an empty result.
                if(SourceDateList != null && !SourceDateList.isEmpty()){
                    Collections.sort(SourceDateList, pinyinComparator);//根据a-z进行排序源数据
                }
                // Every successful load selects all members again, whatever was picked before.
                adapter.setSelectAll(true);
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }else if(v.getId() == R.id.tv_next){
                Intent intent = new Intent(this,SendMsgContentActivity.class);
                // With nothing selected a toast is shown and the screen stays open.
                if(adapter.getSelectList() != null && !adapter.getSelectList().isEmpty()){
                    List<ExampleModel> tmp = adapter.getSelectList();

                    ArrayList<String> checkedmembers = new ArrayList<>();
                    if(tmp != null && !tmp.isEmpty()){
                        for(ExampleModel em:tmp){
                            // Each entry is the user id and real name joined by "|": id 42 gives
                            // "42|" followed by the name, and a null name becomes the text "null".
                            checkedmembers.add(em.getUserID()+"|"+em.getRealName());
                        }
                    }
                    intent.putStringArrayListExtra("members", checkedmembers);

                    // The selected members go back in the "members" extra with result code 0, and
                    // this screen closes. Opened from the group messages' followers button
                    // ("method" FOUCS), it opens the message screen for them instead.
                    if ("FOUCS".equals(getIntent().getStringExtra("method"))) {
                        startActivity(intent);
                    }
                    // Result code 0 is set and the screen finishes in both cases, including after
                    // the message screen was started.
                    setResult(0,intent);
                    finishActivity();
                }else{
                    Toast.makeText(this,"未选择患者",Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}
