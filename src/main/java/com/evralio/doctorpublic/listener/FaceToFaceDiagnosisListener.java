package com.evralio.doctorpublic.listener;

/**
 * Single callback fired when a diagnosis ends; the listener manager holds one.
 */
public interface FaceToFaceDiagnosisListener {
    public void onFaceToFaceOver();
}
