/*
 * Runs one Mandarin speech recognition through Android's SpeechRecognizer and passes the top
 * result to a RecognizerFinishListener. initRecognizer must come first: it creates the recognizer
 * only when the device has a recognition service, and startSpeech shows a toast instead of
 * listening while recognizer is null. Listener reports the first text in the results bundle, or
 * shows a toast on error, and destroys the recognizer in both cases.
 */
package com.calsalia.modulebase.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.calsalia.basiclib.review.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Speech to text for the web pages: one utterance in Mandarin through the device's recognition
 * service (the iFlytek engine where it is installed), the best text handed to the listener. With
 * no recognition service the user is told and nothing is heard.
 */
public class XunFeiSpeechUtils {

    /**
     * Null until initRecognizer finds a recognition service.
     */
    private SpeechRecognizer recognizer;
    private RecognizerFinishListener recognizerFinishListener;

    public interface RecognizerFinishListener {
        void onRecognizerFinish(String parseResult);
    }

    public void initRecognizer(Context context) {
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new Listener());
        }
    }

    public void setRecognizerFinishListener(RecognizerFinishListener listener) {
        this.recognizerFinishListener = listener;
    }

    public void startSpeech() {
        if (recognizer == null) {
            ToastUtils.showShort("设备不支持语音识别");
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // Asks for a single candidate, which onResults reads as index 0.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        recognizer.startListening(intent);
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // With no listener, or null or empty results, the text is dropped, but the recognizer
            // is still destroyed below.
            if (recognizerFinishListener != null && texts != null && !texts.isEmpty()) {
                recognizerFinishListener.onRecognizerFinish(texts.get(0));
            }
            // The recognizer is released after each result, so another utterance needs
            // initRecognizer again.
            recognizer.destroy();
        }

        @Override
        public void onError(int error) {
            ToastUtils.showShort("没有听清，请再说一次");
            recognizer.destroy();
        }

        /**
         * The remaining callbacks are left empty: neither progress nor partial results are shown.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
