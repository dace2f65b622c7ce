/*
 * A full-width overlay for editing a multi-line script, with optional width and height fields,
 * inflated from the edit_entity layout. show and hide post their work to the main looper. show
 * saves the current libGDX InputProcessor and clears it so the game ignores touches, fills the
 * fields, colors the lines and raises the keyboard. hide restores the saved processor and hides
 * the view and the keyboard. Save parses both sizes and hands the text and size to the listener;
 * close only hides.
 */
package com.fenrivo.mmo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.fenrivo.R;
import com.fenrivo.mmo.client.EditEntityListener;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

public class EditEntityDialog extends LinearLayout{
    private final EditText textView;
    private final EditText widthEdit;
    private final EditText heightEdit;
    private final TextView widthLabel;
    private final TextView heightLabel;
    /**
     * Bound to the main looper so that show and hide can be called from the game thread while
     * every view change still runs on the UI thread.
     */
    private final Handler handler;
    private final Context context;
	private EditEntityListener editEntityListener;
	/**
	 * Set by show and restored by hide. If show runs twice before hide, the second call saves the
	 * null left by the first, and hide then restores null.
	 */
	private InputProcessor inputProcessor;
	public EditEntityDialog(Context context){
		super(context);
		this.context = context;
        handler = new Handler(Looper.getMainLooper());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.edit_entity, null);
        ImageButton close = (ImageButton) v.findViewById(R.id.close_button);
        Button save = (Button) v.findViewById(R.id.save_button);
        textView = (EditText)v.findViewById(R.id.text_input);
        widthEdit = (EditText)v.findViewById(R.id.width_input);
        heightEdit = (EditText)v.findViewById(R.id.height_input);
        widthLabel = (TextView)v.findViewById(R.id.width_label);
        heightLabel = (TextView)v.findViewById(R.id.height_label);
        textView.setSingleLine(false);
        // Enter inserts a newline instead of firing an editor action, and horizontal scrolling
        // keeps long script lines from wrapping.
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        textView.setVerticalScrollBarEnabled(true);
        textView.setHorizontallyScrolling(true);
        addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        close.setOnClickListener(v1 -> {
            hide();
        });
        // Closes first, then reports. If either size field does not parse as an integer, the
        // dialog stays open with an error on that field and the listener is not called.
        save.setOnClickListener(v1 -> {
            EditText field = widthEdit;
            try{
            	int width = Integer.parseInt(widthEdit.getText().toString());
            	// field now points at the height box, so an error lands on the field that failed.
            	// For example, width "12" with height "abc" marks the height field.
            	field = heightEdit;
            	int height = Integer.parseInt(heightEdit.getText().toString());
                hide();
                editEntityListener.onTextEntered(textView.getText().toString(),new V2d(width,height));  
                }catch(NumberFormatException e){
                	field.setError("Enter a whole number");
                	field.requestFocus();
                }
        });
	}
	
	public void show(EditEntityListener editEntityListener,V2d size,String text) {
        handler.post(() -> {
            try {
        		inputProcessor = Gdx.input.getInputProcessor();
        		Gdx.input.setInputProcessor(null);
        		// A size equal to new V2d(-1) hides all four size widgets, but the fields are
        		// still filled from the size's components below.
        		if(size.equals(new V2d(-1))){
        			widthEdit.setVisibility(View.GONE);
        			heightEdit.setVisibility(View.GONE);
        			heightLabel.setVisibility(View.GONE);
        			widthLabel.setVisibility(View.GONE);
        		}else{
        			widthEdit.setVisibility(View.VISIBLE);
        			heightEdit.setVisibility(View.VISIBLE);
        			heightLabel.setVisibility(View.VISIBLE);
        			widthLabel.setVisibility(View.VISIBLE);
        		}
        		widthEdit.setText(String.valueOf(size.getX()));
        		heightEdit.setText(String.valueOf(size.getY()));
                this.editEntityListener = editEntityListener;
                this.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                textView.setText("");
                // Each line is appended with a newline between lines: lines starting with "//" are
                // gray and all others are white. split drops trailing empty segments, so "a\n\n"
                // shows only "a".
                for(String s:text.split("\n")){
                    if(textView.getText().length()>0){
                        textView.append("\n");
                    }
                    SpannableString str = new SpannableString(s);
                    if(s.startsWith("//")){
                        str.setSpan(new ForegroundColorSpan(Color.GRAY), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else{
                        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.append(str);
                }
                textView.requestFocus();
                // In portrait (width less than height) the text box is set to half the screen
                // height; in landscape its height is left unchanged.
                if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight()){
                    textView.setHeight(Gdx.graphics.getHeight() / 2);
                }

                imm.showSoftInput(textView, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
                e.printStackTrace();
                L.error("text input", e);
            }
        });
	}
	
	private void hide(){
        handler.post(() -> {
            try{
            	// Puts back the processor saved by show, so the game receives input again.
            	Gdx.input.setInputProcessor(inputProcessor);
                setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
                L.error("text input", e);
            }
        });

    }

}
