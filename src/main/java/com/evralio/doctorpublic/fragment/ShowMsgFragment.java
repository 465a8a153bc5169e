/*
 * Shows the doctor's sent group messages as a paged list, fetched through DoctorProvider under the
 * tag "getMySendGroupMessage" at 30 rows per page. Loading restarts at page 1 on pull-to-refresh,
 * on the refresh broadcast, and when SendMsgContentActivity returns RESULT_OK. Stopping a scroll
 * at the last row loads the next page while the server's total count is larger than the number of
 * rows held. handleActionSuccess stores that count, merges the rows into modelList and posts
 * CREATE_NEW_GROUP_MESSAGE to mHandler to redraw. Resending a message opens SendMsgContentActivity
 * with that message's recipients and text.
 */
package com.evralio.doctorpublic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.FocusMemeberActivity;
import com.evralio.doctorpublic.activity.SendMsgContentActivity;
import com.evralio.doctorpublic.adapter.MessageRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MessageBaseItem;
import com.evralio.doctorpublic.bean.MessageItem;
import com.evralio.doctorpublic.bean.MessageToMember;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import java.util.ArrayList;
import java.util.List;

public class ShowMsgFragment extends BaseDoctorFragment implements MessageRecyclerViewAdapter.OnClickResendMsg{
	private RecyclerView rv_chat_cantacts_recyclerview;
	public MessageRecyclerViewAdapter adapter;
	private SwipeRefreshLayout  swipe_refresh_widget;
	private boolean mIsVisibleToUser;
	private List<MessageItem> modelList=new ArrayList<MessageItem>();
	private int page=1;
	private TextView tv_focus_memeber;
	private String rows="30";
	/**
	 * Serves both as the mHandler code meaning "redraw the list" and as the request code for
	 * SendMsgContentActivity; the two uses reach different callbacks, so they do not collide.
	 */
	private static final int CREATE_NEW_GROUP_MESSAGE=0x00;
	/**
	 * Handler code that restarts loading from page 1; the broadcast receiver sends it.
	 */
	private static final int REFRESH_LIST_DATA=0x01;
	private ArrayList<String> checkedmembers=new ArrayList<String>();
	private int lastVisibleItem=0;
	/**
	 * Total number of messages reported by the last response, and load-more runs only while it is
	 * larger than modelList.size(). It starts at 0, so no load-more happens before the first
	 * response.
	 */
	private long count=0;
    private LinearLayoutManager lManager=null;
    private DoctorProvider doctorProvider =null;
    /**
     * Created and registered in initViewFromXML and unregistered in onDestroyView; the null check
     * there skips unregistering if registration never happened.
     */
    private HomePageCreateGroupMessageBroadcstReceiver homePageCreateGroupMessageBroadcstReceiver=null;

    private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case REFRESH_LIST_DATA:
						// Reset before initData so the request asks for page 1 and its result
						// replaces the list.
						page=1;
						initData();
						break;
					case CREATE_NEW_GROUP_MESSAGE:
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				exception(e);
			}
		}
	};

	/**
	 * Any broadcast with action "com.evralio.doctor.refreshGroupMessageList" reloads from page 1.
	 * The reload is routed through mHandler so it runs on the handler's thread rather than inside
	 * onReceive.
	 */
	class HomePageCreateGroupMessageBroadcstReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("yyg","重新加载群组消息。");
			mHandler.sendEmptyMessage(REFRESH_LIST_DATA);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if( homePageCreateGroupMessageBroadcstReceiver!=null){
			getActivity().unregisterReceiver(homePageCreateGroupMessageBroadcstReceiver);
		}
	}
	
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		doctorProvider=new DoctorProvider(this.getActivity(), this);
		homePageCreateGroupMessageBroadcstReceiver=new HomePageCreateGroupMessageBroadcstReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.evralio.doctor.refreshGroupMessageList");
		// Registered on the host activity, so getActivity() must be non-null here and again in
		// onDestroyView.
		getActivity().registerReceiver(homePageCreateGroupMessageBroadcstReceiver, intentFilter);
		rv_chat_cantacts_recyclerview=(RecyclerView) this.getView().findViewById(R.id.rv_chat_cantacts_recyclerview);
        swipe_refresh_widget=(SwipeRefreshLayout) this.getView().findViewById(R.id.swipe_refresh_widget);
        lManager=new LinearLayoutManager(this.getActivity());
        rv_chat_cantacts_recyclerview.setLayoutManager(lManager);
        adapter=new MessageRecyclerViewAdapter(this.getActivity(),R.layout.layout_message_list_item, modelList);
        adapter.setOnClickResendMsg(this);
        rv_chat_cantacts_recyclerview.setAdapter(adapter);
        TextView tvAddGroupMessage=(TextView) this.getView().findViewById(R.id.add_group_message);
        tv_focus_memeber=(TextView) this.getView().findViewById(R.id.tv_focus_memeber);
        tv_focus_memeber.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShowMsgFragment.this.getActivity(),FocusMemeberActivity.class);
				intent.putExtra("method", "FOUCS");
				startActivity(intent);
			}
		});
        tvAddGroupMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				try {
					intent = new Intent(ShowMsgFragment.this.getActivity(),SendMsgContentActivity.class);
					// Passes checkedmembers as the "members" extra; the result comes back to
					// onActivityResult under CREATE_NEW_GROUP_MESSAGE.
					intent.putStringArrayListExtra("members", checkedmembers);
					startActivityForResult(intent, CREATE_NEW_GROUP_MESSAGE);
				} catch (Exception e) {
					exception(e);
				}
				
			}
		});
        swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				try {
					initData();
				} catch (Exception e) {
					exception(e);
				}
			}
		});
        rv_chat_cantacts_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
        	
        	   @Override  
               public void onScrollStateChanged(RecyclerView recyclerView,  
                      int newState) {  
        		   super.onScrollStateChanged(recyclerView, newState);
                   try {
                	   // Example: with a count of 75 and 60 rows held, another load is allowed;
                	   // once 75 rows are held, stopping at the bottom does nothing.
                	   if (count > modelList.size() && newState ==RecyclerView.SCROLL_STATE_IDLE) {  
                           
                           // The spinner check keeps a second request from starting while one is
                           // running; positions are zero-based, so 60 rows end at index 59.
                           if (lastVisibleItem+1 == adapter.getItemCount() && !swipe_refresh_widget.isRefreshing()) {
                        	
                        	   swipe_refresh_widget.setRefreshing(true);
                        	
                           	   initData();
                    		   }
                       }
				} catch (Exception e) {
					exception(e);
				}
        	}
            @Override  
                 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                  super.onScrolled(recyclerView, dx, dy);  
                 lastVisibleItem = lManager.findLastVisibleItemPosition();              
            }  
        });
	}


	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params=new ArrayMap<>();
		params.put("page", page+"");
		params.put("rows", rows);
		doctorProvider.getMySendGroupMessage("getMySendGroupMessage",params);
	}

	@Override
	public void fillView() throws Exception {	
		
	}

	@Override
	public void initListener() throws Exception {	
		
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if( "getMySendGroupMessage".equals(httpTag)){
				if( page==1){
					modelList.clear();
				}
				MessageBaseItem resultBean = (MessageBaseItem) object;
				// Taken from every response, not only page 1, so the load-more limit follows the
				// latest total.
				count=resultBean.getCount();
				List<MessageItem> tmp = resultBean.getData();
				if (tmp != null && !tmp.isEmpty()) {
					modelList.addAll(tmp);
				}
				// Posting to mHandler runs notifyDataSetChanged on the handler's thread after this
				// callback returns.
				mHandler.sendEmptyMessage(CREATE_NEW_GROUP_MESSAGE);
				// Incremented even when no rows came back; in that case the count check, not page,
				// holds back further loads.
				page++;
			}	
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionFinish(String httpTag, Object object) {
		super.handleActionFinish(httpTag, object);
		// Clears the spinner started by pull-to-refresh or load-more, which lets load-more run
		// again.
		swipe_refresh_widget.setRefreshing(false);

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fg_contacts;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only a RESULT_OK return triggers a reload; any other result leaves the list as it
			// is.
			if( resultCode==Activity.RESULT_OK){
				switch (requestCode) {
				case CREATE_NEW_GROUP_MESSAGE:
					page=1;
	                initData();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			exception(e);
		}	
	}

	@Override
	public void onResendMessage(int position) {
		// position indexes modelList directly and must point at an existing row; the result of
		// getReceiver() is cast to ArrayList.
		ArrayList<MessageToMember> sendmodels=(ArrayList<MessageToMember>) modelList.get(position).getReceiver();
		ArrayList<String> membersList=new ArrayList<String>();
		Bundle bundle=new Bundle();
		Intent intent=new Intent(this.getActivity(),SendMsgContentActivity.class);
		for(int i=0;i<sendmodels.size();i++){
			// Each recipient becomes one string of two parts joined by "|", both parts taken from
			// getUserID().
			membersList.add(sendmodels.get(i).getUserID()+"|"+sendmodels.get(i).getUserID());
		}
		intent.putStringArrayListExtra("members",membersList);
		intent.putExtra("msgContent",modelList.get(position).getMsgContent());
		intent.putExtras(bundle);
		startActivityForResult(intent, CREATE_NEW_GROUP_MESSAGE);
	}
}
