/*
 * Provides an on-screen text entry bar: an inflated layout with a label, an EditText and a close
 * button, plus an extra "done" button on Kindle Fire models. Submitted text becomes a
 * TextInputEvent, queued through the registered Executable for the registered Playable, carrying
 * the listener given to the latest show. show, hide and setTextInputParameters post their work to
 * a Handler made on the constructing thread, so they can be called from other threads. Both
 * registrations must be in place before the user submits or closes, because the listeners use them
 * directly.
 */
package com.solsadex.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.android.engine.R;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.event.TextInputEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;

public class TextInput extends LinearLayout {

    private Context context;
    private Playable playable;
    private Executable executable;
    private TextInputListener textInputListener;
    private EditText textView;
    private ImageButton closeButton;
    private View view;
    private TextView label;
    private Handler handler;

    public static boolean isKindleFire() {
        // Matches a model name of exactly "Kindle Fire" or any model starting with "KF".
        return (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public TextInput(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.text_input, null);
        closeButton = (ImageButton) view.findViewById(R.id.close_button_button);
        label = (TextView) view.findViewById(R.id.input_label);

        textView  = (EditText) view.findViewById(R.id.text_input);
        textView.setSingleLine();
        // The no-extract flag keeps the keyboard from taking over the full screen in landscape,
        // and the action key reads Done.
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        textView.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL comes from a hardware Enter key, and only its ACTION_DOWN counts, so
                // the key-up does not submit a second time. event is read only in that case.
                if (actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String string = textView.getText().toString();
                    // Empty text, or a hidden field, sends nothing, but the field is still cleared
                    // and the action is reported as handled.
                    if (string.length() > 0 && textView.isShown()) {
                        executable.addTask(playable, new TextInputEvent(string, textInputListener), 0);
                    }
                    textView.setText("");
                    handled = true;
                }
                return handled;
            }
        });
        setBackgroundColor(Color.BLACK);
        textView.setText("");
        RelativeLayout.LayoutParams textInputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, textInputParams);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends empty text, which the submit paths never send, so the listener can
                // tell a close from a submit.
                executable.addTask(playable, new TextInputEvent("", textInputListener), 0);
                hide();
            }
        });

        if (isKindleFire()) {
            Button doneButton = new Button(context);
            doneButton.setText("done");
            doneButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Repeats the Enter submit path for devices whose keyboard lacks a usable Done
                    // action; unlike close, it leaves the bar visible.
                    String string = textView.getText().toString();
                    if (string.length() > 0 && textView.isShown()) {
                        executable.addTask(playable, new TextInputEvent(string, textInputListener), 0);
                    }
                    textView.setText("");
                }
            });
            addView(doneButton);
        }
    }

    public void show(final TextInputType textInputType, final TextInputListener textInputListener, final String labelTxt) {
        handler.post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void run() {
                try {
                    // Replacing the listener on each show means later events go to whoever opened
                    // the bar last.
                    TextInput.this.textInputListener = textInputListener;
                    setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    textView.setText("");
                    label.setText(labelTxt);
                    // Filters are set on every show, so a 60-character cap from an earlier call
                    // does not carry over into an UNLIMITED_TEXT request.
                    if (textInputType == TextInputType.NUMBER) {
                        textView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Numbers and normal text are capped at 60 characters; UNLIMITED_TEXT takes
                        // any number.
                        textView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});
                    } else {
                        textView.setInputType(InputType.TYPE_CLASS_TEXT);
                        if (textInputType != TextInputType.UNLIMITED_TEXT) {
                            textView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});
                        } else {
                            textView.setFilters(new InputFilter[0]);
                        }
                    }
                    textView.requestFocus();
                    // A forced keyboard stays up until it is hidden explicitly, which hide does
                    // with the text field's window token.
                    imm.showSoftInput(textView, InputMethodManager.SHOW_FORCED);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.error(this, "text input", ex);
                }
            }
        });
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void run() {
                try {
                    setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    L.error(this, "text input", ex);
                }
            }
        });
    }

    public synchronized void registerPlayable(Playable playable) {
        this.playable = playable;
    }

    public synchronized void registerExecutable(Executable executable) {
        this.executable = executable;
    }

    public void setTextInputParameters(final int height, final String font) {
        handler.post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void run() {
                textView.setHeight(height);
                // An empty font name keeps the current typeface; otherwise the asset
                // fonts/<font>.ttf is applied to both the field and the label.
                if (!font.equals("")) {
                    Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
                    textView.setTypeface(type);
                    label.setTypeface(type);
                }

                // The close button is a square at 60% of the field height, for example 60x60 for a
                // height of 100.
                int size = (int) (height * 0.6);
                LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.gravity = Gravity.CENTER_VERTICAL;
                closeButton.setLayoutParams(params);
            }
        });
    }

    public V2d getSize() {
        // Gives the inflated layout's current size, which is 0x0 until it has been laid out.
        return new V2d(view.getWidth(), view.getHeight());
    }
}
