/*
 * Lists chat sessions read from the local chat database and reloads them whenever the fragment
 * resumes or its OnMessageUpdateListener callback fires. loadingData runs the query on a worker
 * thread and posts the result to mHandler, which replaces mData and refreshes the ListView. The
 * fragment registers itself as the listener when its views are set up and clears that registration
 * in onDestroy.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.evralio.database.chat.bean.MemberChatSessionBean;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SessionListAdapter;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.doctorpublic.listener.OnMessageUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class SessionListFragment extends BaseDoctorFragment implements OnMessageUpdateListener{

	private ListView mListView=null;
	private List<MemberChatSessionBean> mData=new ArrayList<MemberChatSessionBean>();
	private SessionListAdapter mAdapter=null;
	/**
	 * Message code for a finished session query; msg.obj carries the List of sessions.
	 */
	private static final int UPDATE_LIST=0x0;

	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case UPDATE_LIST:
						List<MemberChatSessionBean> tmp=(List<MemberChatSessionBean>) msg.obj;
						mData.clear();
						// A null or empty result leaves the list empty but still updates it.
						if( tmp!=null&&!tmp.isEmpty()) mData.addAll(tmp);
						// The adapter is created when the first result arrives, so mListView has
						// to have been found in initViewFromXML before then.
						if( mAdapter==null){
							mAdapter=new SessionListAdapter(getActivity(), mData, R.layout.sesstion_list_item);
							mListView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				exception(e);
			}
		}
	};

	
	@Override
	protected int getLayoutId() {
		return R.layout.session_list_fragment_layout;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		DoctorPublicListenerManager.getIntence().setOnMessageUpdateListener(this);
		mListView = (ListView) getView().findViewById(R.id.mListView);
	}

	@Override
	public void initData() throws Exception {
		
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so that sessions changed while the fragment was hidden appear.
		loadingData();
	}
	
	/**
	 * The query runs on a worker thread. mData and the views are touched only through mHandler,
	 * which runs on the thread that created the fragment.
	 */
	private void loadingData(){
		new Thread( new Runnable() {	
			@Override
			public void run() {
				List<MemberChatSessionBean> tmp=MemberChatDBManager.getInstance().queryAllSession();
				mHandler.obtainMessage(UPDATE_LIST, tmp).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onMessageUpdate() {
		// A message change runs a fresh full query, and its result replaces the whole list instead
		// of updating one row.
		loadingData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the registration stops the manager from calling back into this fragment after
		// it is destroyed.
		DoctorPublicListenerManager.getIntence().setOnMessageUpdateListener(null);
	}

}
