/* Stand-in for the iFlytek speech SDK: not served (its cloud service can't be had); only the members this app calls. */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The recognition dialog. The speech cloud can't be had, so the dialog holds an EditText: what
 * is typed there is "recognised". OK delivers it as one result, {"sn":1,"ls":true,"text":...},
 * with isLast = true; empty input or a missing SpeechUtility.createUtility gives onError.
 * Cancel (button or back) delivers nothing.
 */
public class RecognizerDialog extends Dialog {

    private final Map<String, String> params = new HashMap<>();
    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView prompt = new TextView(context);
        prompt.setText("Speak: type the words");
        root.addView(prompt);

        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(input.getText().toString().trim());
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);

        if (initListener != null) {
            final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_NOT_INITIALISED;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(code);
                }
            });
        }
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        // The parameters are only stored here, and nothing in this stub reads them. The SDK's
        // dialog applies them to the recognition session.
        params.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every session starts with an empty input.
        input.setText("");
        input.requestFocus();
    }

    private void deliver(String text) {
        dismiss();
        RecognizerDialogListener target = listener;
        if (target == null) {
            return;
        }
        if (SpeechUtility.getUtility() == null) {
            target.onError(new SpeechError(ErrorCode.ERROR_NOT_INITIALISED, "SpeechUtility.createUtility not called"));
            return;
        }
        if (text.isEmpty()) {
            target.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "no speech"));
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            result.put("text", text);
            target.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            target.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, e.getMessage()));
        }
    }
}
