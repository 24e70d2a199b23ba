/*
 * Offers text recognition to JavaScript as ImageOCRModule.recognizeText. The uri is read into an
 * ML Kit InputImage, and a new recognizer processes it asynchronously. The promise settles with
 * the recognised text or with the failure. Each call owns its recognizer and closes it when its
 * task ends.
 */
package com.nortero.modules;

import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;

/**
 * Recognises the text of an image with ML Kit's Latin text recognizer, as the scanner view does.
 */
public final class ImageOCRModule extends ReactContextBaseJavaModule {

  public ImageOCRModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ImageOCRModule";
  }

  @ReactMethod
  public void recognizeText(String uri, final Promise promise) {
    try {
      // Reading can throw synchronously: a uri that names no file rejects with
      // FileNotFoundException, and then no recognizer is created.
      InputImage image = InputImage.fromFilePath(getReactApplicationContext(), Uri.parse(uri));
      TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
      // The complete listener fires after success and after failure alike, so the recognizer is
      // closed either way.
      recognizer.process(image)
          .addOnSuccessListener(text -> promise.resolve(text.getText()))
          .addOnFailureListener(promise::reject)
          .addOnCompleteListener(task -> recognizer.close());
    } catch (IOException e) {
      promise.reject(e);
    }
  }
}
