package com.fenrivo.mmo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivo.R;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.event.TextInputEvent;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The game's text entry bar on Android: a label, a single-line field and a close button over the
 * game. Submitted text goes to the scenario as a TextInputEvent through the task executor; closing
 * sends an empty text.
 */
public class TextInput extends LinearLayout {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final EditText textView;
    private final TextView label;
    private final ImageButton closeButton;
    private Scenario scenario;
    private TaskExecutor executor;
    private TextInputListener listener;

    public TextInput(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.text_input, null);
        closeButton = (ImageButton) view.findViewById(R.id.close_button_button);
        label = (TextView) view.findViewById(R.id.input_label);
        textView = (EditText) view.findViewById(R.id.text_input);
        textView.setSingleLine();
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        textView.setOnEditorActionListener((v, actionId, event) -> {
            // The Enter key comes on key down and again on key up (as IME_NULL, or on a single line
            // as its IME action); it sends on key down only. The keyboard's done button has no event.
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL
                    || event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            String text = textView.getText().toString();
            if (text.length() > 0) {
                executor.addTask(scenario, new TextInputEvent(text, listener), 0);
            }
            hide();
            return true;
        });
        closeButton.setOnClickListener(v -> {
            executor.addTask(scenario, new TextInputEvent("", listener), 0);
            hide();
        });
        setBackgroundColor(Color.BLACK);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    public synchronized void registerExecutable(TaskExecutor executor) {
        this.executor = executor;
    }

    public synchronized void registerPlayable(Scenario scenario) {
        this.scenario = scenario;
    }

    /**
     * The field's height in pixels and the font (assets fonts/<font>.ttf; empty keeps the
     * device's).
     */
    public void setTextInputParameters(int height, String font) {
        handler.post(() -> {
            textView.setHeight(height);
            if (!font.isEmpty()) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
                textView.setTypeface(typeface);
                label.setTypeface(typeface);
            }
            int size = (int) (height * 0.6);
            LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER_VERTICAL;
            closeButton.setLayoutParams(params);
        });
    }

    /**
     * Moves the bar down, out of the way of the screen's cut-out.
     */
    public void setTopMargin(int margin) {
        handler.post(() -> setPadding(0, margin, 0, 0));
    }

    /**
     * Opens the bar with the label and the field holding text; NUMBER and TEXT take at most 60
     * characters, UNLIMITED_TEXT any number.
     */
    public void show(TextInputType type, TextInputListener listener, String labelText, String text) {
        handler.post(() -> {
            try {
                this.listener = listener;
                label.setText(labelText);
                textView.setInputType(type == TextInputType.NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                textView.setFilters(type == TextInputType.UNLIMITED_TEXT ? new InputFilter[0] : new InputFilter[]{new InputFilter.LengthFilter(60)});
                textView.setText(text);
                setVisibility(View.VISIBLE);
                textView.requestFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textView, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
                L.error("text input", e);
            }
        });
    }

    private void hide() {
        handler.post(() -> {
            setVisibility(View.GONE);
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        });
    }

    /**
     * 0x0 until the bar has been laid out.
     */
    public V2d getSize() {
        return new V2d(view.getWidth(), view.getHeight());
    }
}
