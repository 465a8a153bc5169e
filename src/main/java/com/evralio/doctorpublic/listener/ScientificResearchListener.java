/*
 * No-argument callback with one slot in the listener manager.
 */
package com.evralio.doctorpublic.listener;

public interface ScientificResearchListener {
    public void onScientificResearch();
}
