/*
 * Process-wide registry holding at most one listener of each of six callback types, so code that
 * sets a listener and code that fires it share it through one object. Setting a listener replaces
 * the previous one and passing null clears it. Each getter returns null until something is set, so
 * callers must check for null before invoking.
 */
package com.evralio.doctorpublic.listener;

public class DoctorPublicListenerManager {
    /**
     * Created on the first getIntence call; every later call returns the same object, so all
     * listener slots are shared by every caller.
     */
    private static DoctorPublicListenerManager instence = null ;
    private UpdateTipsTimeListener updateTipsTimeListener = null ;
    private OnIMConnectStateListener onIMConnectStateListener = null ;
    private HomeViewPagerScrollListener onHomeViewPagerScrollListener = null ;
    private OnMessageUpdateListener onMessageUpdateListener = null ;
    private FaceToFaceDiagnosisListener onFaceToFaceDiagnosisListener = null;
    private ScientificResearchListener onScientificResearchListener = null ;

    /**
     * Private, so instances come only from getIntence.
     */
    private DoctorPublicListenerManager(){};

    public static DoctorPublicListenerManager getIntence(){
        if(instence== null){
            instence = new DoctorPublicListenerManager();
        }
        return instence ;
    }

    public UpdateTipsTimeListener getUpdateTipsTimeListener() {
        return updateTipsTimeListener;
    }

    public void setUpdateTipsTimeListener(UpdateTipsTimeListener updateTipsTimeListener) {
        this.updateTipsTimeListener = updateTipsTimeListener;
    }

    public OnIMConnectStateListener getOnIMConnectStateListener() {
        return onIMConnectStateListener;
    }

    public void setOnIMConnectStateListener(OnIMConnectStateListener onIMConnectStateListener) {
        this.onIMConnectStateListener = onIMConnectStateListener;
    }

    public HomeViewPagerScrollListener getOnHomeViewPagerScrollListener() {
        return onHomeViewPagerScrollListener;
    }

    public void setOnHomeViewPagerScrollListener(HomeViewPagerScrollListener onHomeViewPagerScrollListener) {
        this.onHomeViewPagerScrollListener = onHomeViewPagerScrollListener;
    }

    public OnMessageUpdateListener getOnMessageUpdateListener() {
        return onMessageUpdateListener;
    }

    public void setOnMessageUpdateListener(OnMessageUpdateListener onMessageUpdateListener) {
        this.onMessageUpdateListener = onMessageUpdateListener;
    }

    public FaceToFaceDiagnosisListener getOnFaceToFaceDiagnosisListener() {
        return onFaceToFaceDiagnosisListener;
    }

    public void setOnFaceToFaceDiagnosisListener(FaceToFaceDiagnosisListener onFaceToFaceDiagnosisListener) {
        this.onFaceToFaceDiagnosisListener = onFaceToFaceDiagnosisListener;
    }

    public ScientificResearchListener getOnScientificResearchListener() {
        return onScientificResearchListener;
    }

    public void setOnScientificResearchListener(ScientificResearchListener onScientificResearchListener) {
        this.onScientificResearchListener = onScientificResearchListener;
    }
}
