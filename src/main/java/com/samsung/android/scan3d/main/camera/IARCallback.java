/*
 * Declares callbacks to start a voice prompt with given text and to restart a finish timer.
 */
package com.samsung.android.scan3d.main.camera;

public interface IARCallback{
    void RunVoiceAssistant(String strPrompt);
    void RestartFinishTimer();
}
