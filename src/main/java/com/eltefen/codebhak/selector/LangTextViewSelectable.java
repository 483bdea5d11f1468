/*
 * Text view that styles itself from shared preferences and offers long-press selection with an
 * action mode. The constructor reads the allowTextSizeChanges attribute, applies typeface, color
 * and size, and registers for preference changes, so a later change of the typeface or text-size
 * preference restyles the view. A touch listener records the last touch point; a long click turns
 * that point into a character range, starts an action mode driven by TextSelectionHelper and asks
 * actionListener to hide the action bar, while a plain click ends the action mode and shows the
 * bar again. Selection changes arrive in onSelectionChanged and are forwarded to the helper.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import app.core.ColorIds;
import app.core.StringIds;
import app.core.main.StyleableIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LangTextViewSelectable extends SelectableTextView implements  SharedPreferences.OnSharedPreferenceChangeListener, SelectionChangeListener {

	/**
	 * Typefaces shared by all instances, keyed by file name and holding at most 12, so repeated
	 * views don't reload font files.
	 */
	private static final LruCache<String, Typeface> typefaceCache = new LruCache<>(12);
	private static final int defaultTextColor = ColorIds.primary_text_default_material_light;

	private Context appContext;
	/**
	 * Last touch position, written by the touch listener before a long click fires and used to
	 * place the selection.
	 */
	private int touchX;
	private int touchY;
	private ActionMode actionMode;
	/**
	 * Read once from XML and defaults to true; when false the text-size preference is ignored.
	 */
	private final boolean allowTextSizeChanges;
	private TextSelectionHelper textSelectionHelper;
	/**
	 * Must be set through setOnLangTextViewLongClickListener before a long press, since selection
	 * start and dismissal call it directly.
	 */
	public SelectionActionListener actionListener;

	public interface SelectionActionListener {
		void onSearchEnglishWord(String selection);
		void onSearchAnotherWord(String selection);
		void onCalledSharedSelection(String selection);
		void onCalledEmptySelection();
		void onActionBarHide();
		void onActionBarShow();
	}

	public LangTextViewSelectable(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		// The TypedArray is recycled in finally so it is released even if reading fails.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,StyleableIds.lang_text_view, 0, 0);
		try {
			allowTextSizeChanges = a.getBoolean(StyleableIds.lang_text_view_allowTextSizeChanges, true);
		} finally {
			a.recycle();
		}
		setDefaultSelectionColor(0x40FF00FF);
		setFont(context);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// After this, onSharedPreferenceChanged receives every change to the default preferences.
		pref.registerOnSharedPreferenceChangeListener(this);
		setOnSelectionChangedListener(this);
		setOnClickListeners();
	}

	private void applyDefaultTextColor() {
		int color = getResources().getColor(defaultTextColor);
		setTextColor(color);
	}

	/**
	 * Overload taking a Context; reads the size preference, falling back to the medium item, and
	 * applies it through setTextSize(float).
	 */
	private void setTextSize(Context context) {
		if (!allowTextSizeChanges) {
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String textSize = pref.getString(context.getString(StringIds.pref_textSize_key),
				context.getString(StringIds.pref_textSize_item_medium));
		float newSize = TextSizeUtils.getScaledPixelSize(textSize);
		setTextSize(newSize);
	}

	/**
	 * Chooses, in order: the platform default when the Roboto preference applies, a font.ttf file
	 * in the app's data directory if present, or the bundled fonts/NotoSerif-Regular.ttf asset; in
	 * the layout editor nothing changes.
	 */
	private void setTypeface(Context context) {
		String name = "NotoSerif-Regular.ttf";
		File typefaceFile = new File(appContext.getApplicationInfo().dataDir + "/font.ttf");
		if (isRobotoTypeface(context)) {
			setTypeface(Typeface.DEFAULT);
		} else {
			Typeface tempFace;
			if (!isInEditMode() && typefaceFile.exists()) {
				// Cached under the file name, so later views reuse the loaded face instead of
				// reading the file again.
				tempFace = typefaceCache.get(typefaceFile.getName());
				if (tempFace == null) {
					tempFace = Typeface.createFromFile(typefaceFile);
					typefaceCache.put(typefaceFile.getName(), tempFace);
				}
			} else if (!isInEditMode() && !TextUtils.isEmpty(name)) {
				tempFace = typefaceCache.get(name);
				if (tempFace == null) {
					tempFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
					typefaceCache.put(name, tempFace);
				}
			} else {
				return;
			}
			setTypeface(tempFace);
			// The subpixel flag is added only for the custom faces, not for the default one.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	private boolean onLongClickSelect(View view) {
		// Builds the range from the last recorded touch point.
		List<SelectionRange> selectionRanges = findSelectionRanges(touchX,touchY);
		int start,end;
		if(selectionRanges != null){
			start = selectionRanges.get(0).getStart();
			end = selectionRanges.get(0).getEnd();
			// A fresh helper is created for each long press over a range.
			textSelectionHelper = TextSelectionHelper.init(this, appContext,start,end);
			// A long press while an action mode is active dismisses the selection instead of
			// starting another.
			if (actionMode == null) {
				actionMode = startActionMode(textSelectionHelper);
				showSelectionControls(start,end);
				actionListener.onActionBarHide();
			} else {
				dismissSelection();
			}
		}
		// Always consumes the long click, so no plain click follows it.
		return true;
	}

	private void dismissSelection() {
		// The cursor is hidden every time; the action mode and action bar change only if a mode is
		// active.
		hideCursor();
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
			actionListener.onActionBarShow();
		}
	}

	private boolean isRobotoTypeface(Context context) {
		// Below Lollipop the Roboto preference is ignored and a custom font is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		return context.getString(StringIds.pref_typeface_roboto).equals(readTypefacePreference(context));
	}

	private String readTypefacePreference(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(context.getString(StringIds.pref_typeface_key),
				context.getString(StringIds.pref_typeface_default));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Resources resources = getResources();
		// Only the typeface and text-size keys restyle the view; other keys are ignored.
		if (key.equals(resources.getString(StringIds.pref_typeface_key))) {
			setTypeface(getContext());
		} else if (key.equals(resources.getString(StringIds.pref_textSize_key))) {
			setTextSize(getContext());
		}
	}

	// pass the ordered selection bounds on to the helper of the active action mode
	@Override
	public void onSelectionChanged(int newStart, int newEnd) {
		// Handles dragged past each other give reversed bounds, e.g. (8, 3), which become (3, 8).
		if (newStart > newEnd) {
			int temp = newStart;
			newStart = newEnd;
			newEnd = temp;
		}
		// Changes with no action mode active are dropped.
		if (actionMode != null) {
			if (textSelectionHelper != null) {
				textSelectionHelper.onTextChanged(newStart, newEnd);
			}
		}
	}

    /**
     * Applies typeface, then default color, then preference-based size.
     */
    public void setFont(Context context){
        setTypeface(context);
        applyDefaultTextColor();
        setTextSize(context);
    }

	public void setOnClickListeners(){
		setOnLongClickListener(view -> onLongClickSelect(view));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissSelection();
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returns false so click and long-click handling still run after recording the
				// point.
				touchX = (int) motionEvent.getX();
				touchY = (int) motionEvent.getY();
				return false;
			}
		});
	}

	public void setOnLangTextViewLongClickListener(SelectionActionListener selectionActionListener){
		actionListener = selectionActionListener;
	}

	private List<SelectionRange> findSelectionRanges(int x, int y) {
		SelectionRange selectionRange = new SelectionRange();
		List<SelectionRange> selectionRanges = new ArrayList<>();
		// getPreciseOffset gives -1 when no character lies at the point.
		int newTapPosition = getPreciseOffset(x, y);
		if (newTapPosition > -1) {
			// Selects up to five characters past the tap, capped at the last index: a tap at
			// offset 10 in 12 characters gives end 15, reduced to 11.
			int newSelectionEnd = newTapPosition + 5;
			if(newSelectionEnd >= getText().length()){
				newSelectionEnd = getText().length() - 1;
			}
			selectionRange.setEnd(newSelectionEnd);
			selectionRange.setStart(newTapPosition);
			selectionRanges.add(selectionRange);
			return selectionRanges;
		}
		// A miss returns null and the long-click handler does nothing.
		return null;
	}

	public class SelectionRange {
		private int start;
		private int end;

		public int getEnd() {
			return end;
		}

		public int getStart() {
			return start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void setStart(int start) {
			this.start = start;
		}
	}
}
