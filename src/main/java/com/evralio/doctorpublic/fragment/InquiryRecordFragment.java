/*
 * Shows the doctor's visit records in a RecyclerView, one section per plan date, fetched page by
 * page from PatientProvider under the tag queryMyVisitIRF. Pull-to-refresh, the template checkbox,
 * a search action and emptying the search box each set page back to 1 and call initData. Stopping
 * the scroll on the last item calls initData with the current page instead. initData sends type,
 * page, rows and an optional name. handleActionSuccess wipes the data when page is 1, appends the
 * new rows, regroups everything by plan date and advances page. The adapter reads patientsLists
 * directly, so that list is only ever cleared and refilled in place.
 */
package com.evralio.doctorpublic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SingleVisitRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.InquiryRecordBaseBean;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 患者列表  --问诊记录
 *
 */
public class InquiryRecordFragment extends BaseDoctorFragment {

    private RecyclerView recyclerSingleVisit;
    /**
     * Renders patientsLists, the same list object the fragment refills, so each change there is
     * followed by notifyDataSetChanged.
     */
    private SingleVisitRecyclerViewAdapter adapter;
    /**
     * Last item position visible on screen, refreshed on every scroll event and compared with
     * getItemCount to spot the end of the list.
     */
    private int lastVisibleItem = 0;
    private LinearLayoutManager lManager = null;

    /**
     * Page size, sent as the rows parameter with every request.
     */
    private int rows = 30;
    /**
     * Next page to request. A value of 1 starts a new query whose response replaces all data, and
     * every handled response for this tag adds one.
     */
    private int page = 1;
    private String Type = "1";//1不指定模板  2指定模板
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout sl_swpe;

    /**
     * One inner list per distinct plan date, ordered by descending string value; handed to the
     * adapter when it is created.
     */
    private LinkedList<List<MyPatientModel>> patientsLists = new LinkedList<>();
    /**
     * Reassigned to a fresh list for each date group during regrouping, so after a regroup it
     * refers to the last group built.
     */
    private List<MyPatientModel> patientsectionList = new LinkedList<>();//含有时间段的标记


    /**
     * Every row received since the last page-1 response, in arrival order; each regrouping starts
     * again from this full list.
     */
    private List<MyPatientModel> patientsectionListAll = new LinkedList<>();


    /**
     * Distinct plan dates as strings, kept sorted ascending and free of duplicates by the TreeSet.
     */
    private Set<String> times = new TreeSet<>();

    private EditText mSearchET = null;

    /**
     * Search text captured by the last initData. An empty value means that request carried no
     * realName filter.
     */
    private String condition = null;

    //上次搜索时间
    private long lastTimeSearchTime = 0L;

    /**
     * Created with this fragment as its callback, so answers arrive in handleActionSuccess and
     * handleActionFinish.
     */
    private PatientProvider patientProvider = null;

    private CheckBox choose_none_plan;

    /**
     * Looks up views through getView(), so the layout must already be inflated. It then wires the
     * refresh, paging, checkbox and search listeners, all of which end in initData.
     */
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        patientProvider = new PatientProvider(getActivity(), this);
        recyclerSingleVisit = (RecyclerView) getView().findViewById(R.id.recycler_single_visit);
        mSearchET = (EditText) getView().findViewById(R.id.mSearchET);
        // The adapter keeps this reference, so patientsLists must never be replaced by another
        // list object.
        adapter = new SingleVisitRecyclerViewAdapter(getActivity(), patientsLists);
        lManager = new LinearLayoutManager(getActivity());

        recyclerSingleVisit.setLayoutManager(lManager);
        recyclerSingleVisit.setAdapter(adapter);

        sl_swpe = (SwipeRefreshLayout) getView().findViewById(R.id.sl_swpe);
        //页面刷新监听
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Back to page 1 so the response replaces the list rather than extending it.
                    page = 1;
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        recyclerSingleVisit.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // More rows load only when no request is under way, scrolling stops on the
                    // last item and page has not passed countPage. setRefreshing shows the spinner
                    // while the request runs.
                    if (!sl_swpe.isRefreshing() && page <= countPage && newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItem + 1 == adapter.getItemCount()) {
                        sl_swpe.setRefreshing(true);
                        initData();
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored for onScrollStateChanged, which does not receive the layout position
                // itself.
                lastVisibleItem = lManager.findLastVisibleItemPosition();
            }
        });
        //二选一默认不指定模板  根据是否选中来切换类型
        choose_none_plan = (CheckBox) getView().findViewById(R.id.choose_none_plan);
        choose_none_plan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // A new type restarts the query from page 1. The checked state decides which
                    // type is sent.
                    page = 1;
                    if (isChecked) {
                        Type = "2";//2代表指定模板
                    } else {
                        Type = "1";
                    }
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    //非发送动作时只响应回车键
                    if (actionId != EditorInfo.IME_ACTION_SEND) {
                        // For any action other than send, only an Enter key event passes. An
                        // action that arrives with no KeyEvent, such as IME_ACTION_DONE from the
                        // keyboard button, is ignored.
                        if (event != null) {
                            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    // Actions less than 500 ms after the last accepted one are dropped. For
                    // example, after a search at 1000 ms, one at 1300 ms returns false and one at
                    // 1600 ms runs.
                    long currentTime = System.currentTimeMillis();
                    if (lastTimeSearchTime > 0) {
                        if (currentTime - lastTimeSearchTime < 500) {
                            return false;
                        }
                    }
                    lastTimeSearchTime = currentTime;

                    page = 1;
                    initData();
                    // The request is already on its way, and hiding the keyboard does not wait for
                    // it.
                    hideSystemKeyBoard(mSearchET);
                    return true;
                } catch (Exception e) {
                    exception(e);
                }
                // Reached only after an exception, reporting the action as unhandled.
                return false;
            }
        });

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the box (also through clearBtn's setText("")) reloads the
                    // unfiltered list from page 1, when the list shown was filtered by a name. An
                    // empty box restored over an empty one (the screen recreated) asks for nothing.
                    if ((s == null
                            || TextUtils.isEmpty(s.toString())) && !TextUtils.isEmpty(condition)) {

                        page = 1;
                        initData();
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        getView().findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which reloads only when a name filter
                // was in use.
                mSearchET.setText("");
            }
        });
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

    }

    /**
     * Reads the search box into condition, which afterTextChanged later checks, then sends one
     * page request. The result comes back asynchronously under the queryMyVisitIRF tag.
     */
    @Override
    public void initData() throws Exception {
        condition = mSearchET.getText() == null ? "" : mSearchET.getText().toString();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", Type);
        params.put("page", page + "");
        params.put("rows", rows + "");
        if (TextUtils.isEmpty(condition) == false) {
            // Each byte of the UTF-8 encoding becomes one char. For example, a name character that
            // takes three UTF-8 bytes is sent as three chars holding those byte values.
            params.put("realName", new String(condition.getBytes("utf-8"), "iso-8859-1"));
        }
        patientProvider.queryMyVisit("queryMyVisitIRF", params);
    }

    /**
     * Set from getCount of the latest response. The scroll listener keeps loading while page is at
     * most this value.
     */
    private int countPage = 0;

    /**
     * Handles only the queryMyVisitIRF tag. Any other tag falls through to the finally block,
     * which still stops the spinner.
     */
    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("queryMyVisitIRF".equals(httpTag) == true) {
                // Page 1 means a fresh query, so every collection built from earlier responses is
                // emptied before the new rows are added.
                if (page == 1) {
                    times.clear();
                    patientsLists.clear();
                    patientsectionListAll.clear();
                    patientsectionList.clear();
                }

                InquiryRecordBaseBean resultBean = (InquiryRecordBaseBean) object;
                List<MyPatientModel> tmpList = resultBean.getData();
                // Updated even when the page brings no rows.
                countPage = resultBean.getCount();
                // A null or empty page adds nothing, but page is still advanced and the adapter
                // refreshed below.
                if (tmpList != null && tmpList.isEmpty() == false) {

                    for (MyPatientModel bean : tmpList) {
                        times.add(bean.getPlanDate() + "");
                        patientsectionListAll.add(bean);
                    }

                    //按日期重新分组全部数据
                    patientsLists.clear();
                    // Walks the sorted dates from last to first, so sections come in descending
                    // string order, each holding its rows in arrival order. For example, plan
                    // dates 20, 10, 20 give times [10, 20] and sections [rows 1 and 3], [row 2].
                    // Dates compare as text, so in the set "9" sorts after "10". The whole row
                    // list is rescanned once per date on every page.
                    String[] timeArray = times.toArray(new String[times.size()]);
                    for (int i = 0; i < timeArray.length; i++) {
                        patientsectionList = new LinkedList<MyPatientModel>();

                        for (int index = 0; index < patientsectionListAll.size(); index++) {
                            String planDate = patientsectionListAll.get(index).getPlanDate() + "";

                            if (timeArray[timeArray.length - 1 - i].equals(planDate)) {
                                patientsectionList.add(patientsectionListAll.get(index));
                            }
                        }

                        patientsLists.add(patientsectionList);
                    }
                }
                // Advanced for every handled response of this tag, including an empty one.
                page++;
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            exception(e);
        } finally {
            // Runs even when parsing throws, so this path turns the spinner off in either case.
            sl_swpe.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner for every tag passed here, after the base class handling.
     */
    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        sl_swpe.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inquiry_record_fragment_layout;
    }

    /**
     * 隐藏键盘
     *
     * @param v
     */
    private void hideSystemKeyBoard(View v) {
        // Uses the window token of v, so v must be attached to a window for the keyboard to be
        // hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }
}
