/*
 * Lists the user's members, sorted by an uppercase first letter taken from each real name, with a
 * side letter bar that jumps to that letter's section. Pull-to-refresh and initData request the
 * list under the tag "getFoucsDoctorNewMember". The reply replaces SourceDateList's contents; each
 * member is given a sort letter, the list is sorted with ModelComparator, and the adapter, which
 * holds that same list, is refreshed.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SortListAdapterTwoAdapter;
import com.evralio.doctorpublic.bean.ExampleModel;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.util.ChineseSpellParser;
import com.evralio.doctorpublic.widget.ModelComparator;
import com.evralio.doctorpublic.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的会员列表
 */
public class FocusMemberFragment extends BaseDoctorFragment {

    /**
     * Handed to the adapter at creation. It is cleared and refilled in place so the adapter keeps
     * seeing it.
     */
    private List<ExampleModel> SourceDateList = new ArrayList<>();

    private SortListAdapterTwoAdapter adapter;

    private RecyclerView sortListView;
    private SideBar sideBar;
    private TextView dialog;


    private ChineseSpellParser characterParser;
    private ModelComparator pinyinComparator;
    private SwipeRefreshLayout sl_swpe;
    private DoctorProvider doctorProvider = null;
    private LinearLayoutManager lManager = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(getActivity(), this);
        characterParser = ChineseSpellParser.getInstance();
        pinyinComparator = new ModelComparator();
        sideBar = (SideBar) F(R.id.sidrbar);
        dialog = (TextView) F(R.id.dialog);
        sideBar.setTextDialog(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    // The adapter looks up the first row for the touched letter. -1 means no
                    // member has that letter, and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        lManager.scrollToPosition(position);
                    }

                } catch (Exception ex) {
                    exception(ex);
                }

            }
        });

        sl_swpe = (SwipeRefreshLayout) F(R.id.sl_swpe);
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    initData();
                } catch (Exception ex) {
                    exception(ex);
                }
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        sortListView = (RecyclerView) F(R.id.recycler_single_visit);
        sortListView.setLayoutManager(lManager);
        // At this point the list is still empty; members are sorted again each time a reply
        // arrives.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortListAdapterTwoAdapter(getActivity(), R.layout.ui_adapter_sortlist_item, SourceDateList, false);
        sortListView.setAdapter(adapter);

    }


    @Override
    public void initListener() throws Exception {

    }

    @Override
    public void initData() throws Exception {
        doctorProvider.getFoucsDoctorNewMember("getFoucsDoctorNewMember");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getFoucsDoctorNewMember".equals(httpTag)) {
                // Cleared before the reply is checked, so an empty or null reply leaves the list
                // empty.
                SourceDateList.clear();
                List<ExampleModel> resultBean = (List<ExampleModel>) object;
                if (resultBean != null && !resultBean.isEmpty()) {
                    for (ExampleModel mp : resultBean) {
                        String pinyin;
                        // A member gets the uppercase first character of characterParser's result
                        // for the real name when that character is A–Z, and "#" otherwise. For
                        // example, a result of "zhang" gives "Z", while "1abc", an empty result or
                        // an empty name gives "#".
                        if (mp.getRealName() == null || TextUtils.isEmpty(mp.getRealName())) {
                            mp.setSortLetters("#");
                        } else {
                            pinyin = characterParser.getSellingNew(mp.getRealName());
                            if (pinyin != null && !TextUtils.isEmpty(pinyin)) {
                                String stortString = pinyin.substring(0, 1).toUpperCase();
                                if (stortString.matches("[A-Z]")) {// 正则表达式
                                    mp.setSortLetters(stortString.toUpperCase());// 设置首字母
                                } else {
                                    mp.setSortLetters("#");// 设置首字母
                                }
                            } else {
                                mp.setSortLetters("#");
                            }
                        }
                        SourceDateList.add(mp);
                    }
                }
                if (SourceDateList != null && !SourceDateList.isEmpty()) {
                    // The comparator orders members by the sort letters set above.
                    Collections.sort(SourceDateList, pinyinComparator);
                }
                adapter.notifyDataSetChanged();

            }
        } catch (Exception ex) {
            exception(ex);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Stops the spinner once a request has ended, whether a refresh started it or not.
        sl_swpe.setRefreshing(false);
    }

    @Override
    public void fillView() throws Exception {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_members;
    }

}
