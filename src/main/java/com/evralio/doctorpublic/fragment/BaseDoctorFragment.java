/*
 * Gives fragments a shared way to react to failed requests. handleActionError reads "code" and
 * "msg" from the error text and shows a toast. Codes 59001 and 99000 instead clear the stored
 * login state and send the user to the login screen through hasErrorRelogin.
 */
package com.evralio.doctorpublic.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.fragment.BaseFragment;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.core.util.ScreenManager;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.bean.UserInfo;

public abstract class  BaseDoctorFragment extends BaseFragment {
    @Override
    public void handleActionError(String httpTag, Object object) {
        try{
            if(object == null){
                showToast("操作失败");
            }else{
                String errorStr = object.toString();
                String code = JsonUtils.getFiledData(errorStr,"code");
                // If the text has no code, or the code reads as the literal "null", the whole raw
                // error text goes into the toast.
                if(TextUtils.isEmpty(code) || "null".equals(code)) {
                    showToast("操作失败：" + object.toString());
                }else{
                    // These two codes are handled the same way: sign out, then close the current
                    // activity.
                    if("59001".equals(code)){
                        hasErrorRelogin();
                        finishActivity();
                    }else if("99000".equals(code)){
                        hasErrorRelogin();
                        finishActivity();
                    }else{
                        String errorMsg = JsonUtils.getFiledData(errorStr,"msg");
                        if(TextUtils.isEmpty(errorMsg) ||  "null".equals(errorMsg)) {
                            showToast("操作失败：" + object.toString());
                        }else{
                            showToast("操作失败：" + errorMsg);
                        }
                    }
                    // Reached only when a code was present, so an error without a code leaves any
                    // dialog open.
                    dismissDialog();
                }
            }
        }catch(Exception e){
            exception(e);
        }
    }

    /**
     * Clears all preferences, the user session and the chat database, in that order. Only if
     * ScreenManager reports no login screen does it start one; that class is looked up by name
     * from the app package, and a failed lookup ends up in exception(). It also calls
     * finishActivity, so on this path the activity is asked to finish twice.
     */
    private void hasErrorRelogin(){
        try{
            PreferenceHelper.getInstance(getActivity()).removeAll();
            UserInfo.getInstance().exit(getActivity());
            MemberChatDBManager.getInstance().releaseDb();

            if(!ScreenManager.getScreenManager().isExist(Class.forName(getActivity().getPackageName()+".activity.LoginActivity"))) {//不存在登陆页面
                Intent intent = new Intent(getActivity(),Class.forName(getActivity().getPackageName()+".activity.LoginActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("isOnline",true);
                startActivity(intent);
                finishActivity();
            }
        }catch(Exception e){
            exception(e);
        }
    }
}
